package com.dalvovel.banxue;

public final class R {
    private R() {}

    public static final class color     { public static int ic_launcher_background = 2131034210;         private color() {} }
    public static final class drawable  { public static int ic_launcher_background = 2131165333, ic_launcher_foreground = 2131165334, splash = 2131165418; private drawable() {} }
    public static final class layout    { public static int activity_main = 2131427358;                  private layout() {} }
    public static final class mipmap    { public static int ic_launcher = 2131558401, ic_launcher_foreground = 2131558402, ic_launcher_round = 2131558403; private mipmap() {} }
    public static final class string    { public static int app_name = 2131689503, custom_url_scheme = 2131689521, package_name = 2131689638, title_activity_main = 2131689651, wechat_app_id = 2131689652; private string() {} }
    public static final class style     { public static int AppTheme = 2131755019, AppTheme_NoActionBar = 2131755020, AppTheme_NoActionBarLaunch = 2131755021; private style() {} }
    public static final class xml       { public static int config = 2131886080, file_paths = 2131886081, network_security_config = 2131886087; private xml() {} }
}
