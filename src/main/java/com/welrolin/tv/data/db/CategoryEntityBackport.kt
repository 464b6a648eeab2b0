/*
 * Declares an empty class with no members.
 */
package com.welrolin.tv.data.db

class CategoryEntityBackport
