/*
 * An empty class that declares no fields, methods or annotations.
 */
package com.welrolin.tv;

public final class WelrolinApp_ComponentTreeDeps {
}
