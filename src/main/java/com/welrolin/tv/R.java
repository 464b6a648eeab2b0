package com.welrolin.tv;

public final class R {
    private R() {}
    public static final class style { private style() {} public static int Theme_WelrolinTV = 2131689514; }
    public static final class drawable { private drawable() {} public static int banner = 2131165185; public static int ic_rec_notification = 2131165273; }
    public static final class mipmap { private mipmap() {} public static int ic_launcher = 2131492864; }
    public static final class xml { private xml() {} public static int data_extraction_rules = 2131820544; }
}
