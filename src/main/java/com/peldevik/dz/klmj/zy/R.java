package com.peldevik.dz.klmj.zy;

public final class R {
  public static final class attr {
  }
  public static final class drawable {
    public static final int ic_launcher = 0x7f020000;
  }
  public static final class id {
    public static final int action_settings = 0x7f060006;
    public static final int button_back = 0x7f060004;
    public static final int button_close = 0x7f060005;
    public static final int mSurfaceView1 = 0x7f060000;
    public static final int tab1 = 0x7f060002;
    public static final int unipay_id_WebView = 0x7f060001;
    public static final int web_shop_content = 0x7f060003;
  }
  public static final class layout {
    public static final int com_progress_dialog = 0x7f030000;
    public static final int main_my = 0x7f030001;
    public static final int unipay_layout_activity_web = 0x7f030002;
    public static final int user_info = 0x7f030003;
    public static final int web_shop_activity = 0x7f030004;
    public static final int web_shop_dialog = 0x7f030005;
  }
  public static final class menu {
    public static final int main = 0x7f050000;
  }
  public static final class string {
    public static final int action_settings = 0x7f040004;
    public static final int app_name = 0x7f040000;
    public static final int facebook_app_id = 0x7f040007;
    public static final int hello = 0x7f040001;
    public static final int invite_friends_tis = 0x7f040017;
    public static final int no_ex_card = 0x7f040005;
    public static final int share_cup_caption_1 = 0x7f04000a;
    public static final int share_cup_caption_2 = 0x7f04000d;
    public static final int share_cup_description_1 = 0x7f040009;
    public static final int share_cup_description_2 = 0x7f04000c;
    public static final int share_cup_name_1 = 0x7f040008;
    public static final int share_cup_name_2 = 0x7f04000b;
    public static final int share_icon_url = 0x7f040015;
    public static final int share_link_url = 0x7f040016;
    public static final int share_match_caption = 0x7f040014;
    public static final int share_match_description_no_1 = 0x7f04000f;
    public static final int share_match_description_no_2 = 0x7f040011;
    public static final int share_match_description_no_3 = 0x7f040013;
    public static final int share_match_name_no_1 = 0x7f04000e;
    public static final int share_match_name_no_2 = 0x7f040010;
    public static final int share_match_name_no_3 = 0x7f040012;
    public static final int shielding_speech = 0x7f040006;
    public static final int str_err = 0x7f040002;
    public static final int str_play = 0x7f040003;
  }
}
