package jp.quatenex.common.android.notice;

public final class R {
    private R() { }

    public static final class color {
        private color() { }

        public static final int bottom_sheet_page_background = 2131099686;
    }

    public static final class drawable {
        private drawable() { }

        public static final int shape_page_bottom_sheet_background = 2131231413;
        public static final int ic_notice_close = 2131231196;
        public static final int v2_img_topbar_bg = 2131231441;
        public static final int ic_launcher = 2131231181;
    }

    public static final class dimen {
        private dimen() { }

        public static final int bottom_sheet_page_corner_round = 2131165273;
    }

    public static final class bool {
        private bool() { }

        public static final int enable_show_bottom_sheet_page = 2131034114;
    }

    public static final class id {
        private id() { }

        public static final int error_view = 2131362043;
        public static final int web_view = 2131362532;
        public static final int progress_bar = 2131362322;
        public static final int event_page_partial_view = 2131362046;
        public static final int event_page_bottom_sheet_view = 2131362044;
        public static final int container = 2131361964;
        public static final int root = 2131362343;
        public static final int root_view = 2131362344;
        public static final int event_page_full_view = 2131362045;
        public static final int close_button = 2131361952;
    }

    public static final class layout {
        private layout() { }

        public static final int notice_board_activity = 2131558515;
        public static final int notice_notification_activity = 2131558518;
        public static final int notice_event_page_full_view = 2131558517;
        public static final int notice_event_page_bottom_sheet_view = 2131558516;
    }

    public static final class anim {
        private anim() {}

        public static final int bottom_sheet_page_slide_down = 2130771980;
        public static final int bottom_sheet_page_slide_up = 2130771981;
    }

    public static final class string {
        private string() {}

        public static final int lansdk_general_button_ok = 2131887030;
        public static final int lansdk_popup_button_update = 2131887036;
        public static final int lansdk_popup_button_checkNow = 2131887031;
        public static final int lansdk_popup_button_later = 2131887035;
        public static final int lansdk_popup_button_doNotShowAgain = 2131887033;
        public static final int lansdk_board_errorText_sorry = 2131887025;
        public static final int lansdk_popup_button_end = 2131887034;
        public static final int lansdk_board_title_terms = 2131887029;
        public static final int lansdk_board_title_help = 2131887027;
        public static final int lansdk_popup_button_view = 2131887037;
        public static final int lansdk_popup_button_close = 2131887032;
        public static final int lansdk_board_title_notices = 2131887028;
        public static final int lansdk_board_headButton_close = 2131887026;
        public static final int lansdk_board_errorText_reason = 2131887024;
        public static final int lansdk_board_errorButton_reload = 2131887023;
    }
}
