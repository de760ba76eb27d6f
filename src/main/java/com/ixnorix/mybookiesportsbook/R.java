package com.ixnorix.mybookiesportsbook;

public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static final int external_domains = 0x7f030000;
  }

  public static final class color {
    private color() {}

    public static final int black = 0x7f060021;
    public static final int black2 = 0x7f060022;
    public static final int ic_launcher_background = 0x7f060060;
    public static final int purple_200 = 0x7f060244;
    public static final int purple_500 = 0x7f060245;
    public static final int purple_700 = 0x7f060246;
    public static final int teal_200 = 0x7f060254;
    public static final int teal_700 = 0x7f060255;
    public static final int white = 0x7f06025b;
  }

  public static final class drawable {
    private drawable() {}

    public static final int ic_launcher_foregroundoold = 0x7f080067;
  }

  public static final class id {
    private id() {}

    public static final int webview = 0x7f0901df;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_main = 0x7f0c001c;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 0x7f0e0000;
    public static final int ic_launcher_foreground = 0x7f0e0001;
    public static final int ic_launcher_round = 0x7f0e0002;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f10001c;
    public static final int app_version = 0x7f10001d;
    public static final int background_color = 0x7f10001f;
    public static final int color = 0x7f100027;
    public static final int exit_message = 0x7f100029;
    public static final int main_url = 0x7f100040;
    public static final int phone_number = 0x7f10007e;
    public static final int user_agent = 0x7f100081;
  }

  public static final class style {
    private style() {}

    public static final int Theme_IxnoRixSportsbook = 0x7f11025d;
  }
}
