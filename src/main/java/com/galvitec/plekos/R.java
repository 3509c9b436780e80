package com.galvitec.plekos;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int adLayout=0x7f050002;
        public static final int adLayoutLarge=0x7f050004;
        public static final int adView=0x7f050003;
        public static final int adViewLarge=0x7f050005;
        public static final int game_gl_surfaceview=0x7f050001;
        public static final int textField=0x7f050000;
    }
    public static final class layout {
        public static final int game_demo=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int areyousure=0x7f040011;
        public static final int back_caps=0x7f04001c;
        public static final int champion=0x7f040010;
        public static final int cup_caps=0x7f040022;
        public static final int cuptable_caps=0x7f040023;
        public static final int free=0x7f040008;
        public static final int help_caps=0x7f040024;
        public static final int help_txt1=0x7f040025;
        public static final int help_txt2=0x7f040026;
        public static final int help_txt2_1=0x7f040027;
        public static final int help_txt3=0x7f040028;
        public static final int help_txt3_1=0x7f040029;
        public static final int help_txt4=0x7f04002a;
        public static final int language=0x7f040001;
        public static final int match_final=0x7f04000f;
        public static final int match_friendly=0x7f04000c;
        public static final int match_friendly_caps=0x7f04001e;
        public static final int match_quarterfinal=0x7f04000d;
        public static final int match_semifinal=0x7f04000e;
        public static final int menu_caps=0x7f04001d;
        public static final int music=0x7f040006;
        public static final int next_caps=0x7f040020;
        public static final int nextgame_caps=0x7f04001b;
        public static final int no=0x7f04000a;
        public static final int noads_caps=0x7f040015;
        public static final int numgoals=0x7f040002;
        public static final int numplayers=0x7f040004;
        public static final int numtouches=0x7f040003;
        public static final int play_caps=0x7f040018;
        public static final int playagain_caps=0x7f04001a;
        public static final int player=0x7f04000b;
        public static final int players_caps=0x7f040021;
        public static final int quickplay_caps=0x7f04001f;
        public static final int resume_caps=0x7f040019;
        public static final int resumecup_caps=0x7f040016;
        public static final int sensibility=0x7f040007;
        public static final int settings_caps=0x7f040017;
        public static final int soundeffects=0x7f040005;
        public static final int totmarketing_txt1=0x7f040012;
        public static final int totmarketing_txt2=0x7f040013;
        public static final int totmarketing_txt3=0x7f040014;
        public static final int yes=0x7f040009;
    }
}
