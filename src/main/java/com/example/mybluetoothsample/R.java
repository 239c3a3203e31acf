package com.example.mybluetoothsample;

public final class R {
  private R() {
  }

  public static final class color {
    public static int black = 0x7f040002;

    public static int white = 0x7f040009;

    private color() {
    }
  }

  public static final class drawable {
    public static int ic_launcher_background = 0x7f060006;

    public static int ic_launcher_foreground = 0x7f060007;

    public static int splash_background = 0x7f060015;

    public static int splash_icon = 0x7f060016;

    private drawable() {
    }
  }

  public static final class id {
    public static int devicesListView = 0x7f07002c;

    public static int onButton = 0x7f070040;

    public static int scanButton = 0x7f070045;

    public static int unbondButton = 0x7f07005a;

    private id() {
    }
  }

  public static final class layout {
    public static int activity_main = 0x7f090000;

    private layout() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0a0000;

    public static int ic_launcher_round = 0x7f0a0001;

    private mipmap() {
    }
  }

  public static final class string {
    public static int app_name = 0x7f0b0001;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_MyBluetoothSample = 0x7f0c0008;

    public static int Theme_MyBluetoothSample_Splash = 0x7f0c0009;

    private style() {
    }
  }

  public static final class xml {
    public static int backup_rules = 0x7f0e0000;

    public static int data_extraction_rules = 0x7f0e0001;

    private xml() {
    }
  }
}
