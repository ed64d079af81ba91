package com.zenmeren.codroidbilling;

/* AUTO-GENERATED FILE.  DO NOT MODIFY.
 */
public final class R {
    public static final class attr {
        public static final int bounded_height=0x7f0100aa;
        public static final int bounded_width=0x7f0100a9;
    }
    public static final class drawable {
        public static final int agenda_daily_event=0x7f020037;
        public static final int banner_close=0x7f020038;
        public static final int bottom_bar=0x7f020043;
        public static final int bottom_bar_highlight=0x7f020044;
        public static final int button_blue=0x7f020045;
        public static final int ic_launcher=0x7f020086;
        public static final int scrollbar_horizontal_thumb=0x7f020093;
        public static final int scrollbar_horizontal_track=0x7f020094;
        public static final int tabbar_arrow_left=0x7f02009a;
        public static final int tabbar_arrow_right=0x7f02009b;
    }
    public static final class id {
        public static final int banner_layout_close=0x7f0b0099;
        public static final int banner_layout_image=0x7f0b0098;
        public static final int bottomBar=0x7f0b00fd;
        public static final int bottomMenu=0x7f0b00fe;
        public static final int cancel=0x7f0b0097;
        public static final int contentViewLayout=0x7f0b00fc;
        public static final int message=0x7f0b0094;
        public static final int nav_arrow_left=0x7f0b00ff;
        public static final int nav_arrow_right=0x7f0b0100;
        public static final int rate=0x7f0b0095;
        public static final int rateLater=0x7f0b0096;
        public static final int scrolltab_parent=0x7f0b00fb;
    }
    public static final class layout {
        public static final int appirater=0x7f030022;
        public static final int banner_layout=0x7f030023;
        public static final int scrollable_tab_host=0x7f030039;
    }
    public static final class string {
    
        public static final int app_name=0x7f0c0022;
        
        public static final int app_title=0x7f0c0011;
        public static final int days_before_reminding=0x7f0c0014;
    
        public static final int days_until_prompt=0x7f0c0012;
    
        public static final int launches_until_prompt=0x7f0c0013;
    
        public static final int market_url=0x7f0c0010;
    
        public static final int test_mode=0x7f0c0015;
        
        public static final int error=0x7f0c0016;
    
        public static final int info=0x7f0c0017;
        
        public static final int ok=0x7f0c0018;
        
        public static final int obteniendo_posicion_actual=0x7f0c0019;
        
        public static final int mi_ubicacion_url_google=0x7f0c001a;
        public static final int rate_button=0x7f0c001d;
        public static final int rate_message=0x7f0c001b;
        public static final int rate_message_title=0x7f0c001c;
        public static final int rate_no_button=0x7f0c001e;
        public static final int rate_remind_later=0x7f0c001f;
        public static final int synchronization_periodic_ok=0x7f0c0021;
        public static final int synchronization_periodic_title=0x7f0c0020;
    }
    public static final class anim {
        public static final int animation_none=0x7f040008;
        public static final int grow_from_center=0x7f040009;
        public static final int news_animation=0x7f04000a;
        public static final int scale_from_bottom_left=0x7f04000b;
        public static final int shrink_from_center=0x7f04000c;
        public static final int slide_from_bottom=0x7f04000d;
        public static final int slide_from_left=0x7f04000e;
        public static final int slide_from_right=0x7f04000f;
        public static final int slide_from_top=0x7f040010;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0d00f8;
        public static final int AppTheme=0x7f0d00f9;
    }
    public static final class styleable {
        public static final int[] BoundedView = {
            0x7f0100a9, 0x7f0100aa
        };
        public static final int BoundedView_bounded_height = 1;
        public static final int BoundedView_bounded_width = 0;
    };
}
