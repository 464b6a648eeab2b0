package com.welrolin.tv.data.db

/** Lifecycle of a scheduled-recording entry. */
enum class ScheduleStatus { PENDING, RUNNING, DONE, MISSED, CANCELLED }
