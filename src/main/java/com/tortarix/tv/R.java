package com.tortarix.tv;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int glow_circle = 0x7f0800d5;
        public static int gradient_main_bg = 0x7f0800d6;
        public static int ic_logout = 0x7f0800e1;
        public static int ic_profile = 0x7f0800e9;
        public static int ic_search = 0x7f0800ea;
        public static int logo = 0x7f08011e;
        public static int selector_button_gold = 0x7f080167;
        public static int selector_card_bg = 0x7f080168;
        public static int selector_category_bg = 0x7f080169;
        public static int selector_input_bg = 0x7f08016a;
    }

    public static final class id {
        private id() {
        }

        public static int appNameText = 0x7f0b005b;
        public static int bottomNav = 0x7f0b0071;
        public static int btnBack = 0x7f0b0080;
        public static int btnChooseMobile = 0x7f0b0081;
        public static int btnChooseTv = 0x7f0b0082;
        public static int btnLive = 0x7f0b0083;
        public static int btnLogin = 0x7f0b0084;
        public static int btnLogout = 0x7f0b0085;
        public static int btnMovies = 0x7f0b0086;
        public static int btnSearch = 0x7f0b0087;
        public static int btnSearchTop = 0x7f0b0088;
        public static int btnSeries = 0x7f0b0089;
        public static int btnSettings = 0x7f0b008a;
        public static int containerCatalog = 0x7f0b00aa;
        public static int containerProfile = 0x7f0b00ab;
        public static int epsProgress = 0x7f0b00fc;
        public static int etPassword = 0x7f0b00fe;
        public static int etSearch = 0x7f0b00ff;
        public static int etUsername = 0x7f0b0100;
        public static int glowView = 0x7f0b0150;
        public static int imgLogo = 0x7f0b017f;
        public static int imgStreamCover = 0x7f0b0180;
        public static int imgTabLive = 0x7f0b0181;
        public static int imgTabMovies = 0x7f0b0182;
        public static int imgTabProfile = 0x7f0b0183;
        public static int imgTabSeries = 0x7f0b0184;
        public static int imgUserProfile = 0x7f0b0185;
        public static int ivEpThumbnail = 0x7f0b0194;
        public static int logoContainer = 0x7f0b01c3;
        public static int logoImage = 0x7f0b01c4;
        public static int playerProgress = 0x7f0b024f;
        public static int playerView = 0x7f0b0250;
        public static int progressBar = 0x7f0b0256;
        public static int rvCategories = 0x7f0b0267;
        public static int rvEpisodes = 0x7f0b0268;
        public static int rvSearchResults = 0x7f0b0269;
        public static int rvSeasons = 0x7f0b026a;
        public static int rvStreams = 0x7f0b026b;
        public static int searchProgress = 0x7f0b0277;
        public static int streamCardRoot = 0x7f0b02ad;
        public static int streamsProgress = 0x7f0b02ae;
        public static int tabLive = 0x7f0b02b4;
        public static int tabMovies = 0x7f0b02b6;
        public static int tabProfile = 0x7f0b02b7;
        public static int tabSeries = 0x7f0b02b8;
        public static int topBar = 0x7f0b02e1;
        public static int tvCategoryName = 0x7f0b02ef;
        public static int tvDeviceSwitcher = 0x7f0b02f0;
        public static int tvEpNumber = 0x7f0b02f1;
        public static int tvEpTitle = 0x7f0b02f2;
        public static int tvEpisodesHeader = 0x7f0b02f3;
        public static int tvError = 0x7f0b02f4;
        public static int tvNoEpisodes = 0x7f0b02f5;
        public static int tvNoResults = 0x7f0b02f6;
        public static int tvNoStreams = 0x7f0b02f7;
        public static int tvProfileExpiry = 0x7f0b02f8;
        public static int tvProfileName = 0x7f0b02f9;
        public static int tvProfileScreens = 0x7f0b02fa;
        public static int tvProfileServer = 0x7f0b02fb;
        public static int tvProfileStatus = 0x7f0b02fc;
        public static int tvSeasonName = 0x7f0b02fd;
        public static int tvSeriesTitle = 0x7f0b02fe;
        public static int tvStreamName = 0x7f0b02ff;
        public static int txtTabLive = 0x7f0b0300;
        public static int txtTabMovies = 0x7f0b0301;
        public static int txtTabProfile = 0x7f0b0302;
        public static int txtTabSeries = 0x7f0b0303;
        public static int underlineView = 0x7f0b0305;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_device_type = 0x7f0e001c;
        public static int activity_login_mobile = 0x7f0e001d;
        public static int activity_login_tv = 0x7f0e001e;
        public static int activity_main_mobile = 0x7f0e001f;
        public static int activity_main_tv = 0x7f0e0020;
        public static int activity_player = 0x7f0e0021;
        public static int activity_search = 0x7f0e0022;
        public static int activity_selection_mobile = 0x7f0e0023;
        public static int activity_selection_tv = 0x7f0e0024;
        public static int activity_series_details_mobile = 0x7f0e0025;
        public static int activity_series_details_tv = 0x7f0e0026;
        public static int activity_splash = 0x7f0e0027;
        public static int item_category_mobile = 0x7f0e0044;
        public static int item_category_tv = 0x7f0e0045;
        public static int item_episode_mobile = 0x7f0e0046;
        public static int item_episode_tv = 0x7f0e0047;
        public static int item_season = 0x7f0e0048;
        public static int item_stream_mobile = 0x7f0e0049;
        public static int item_stream_tv = 0x7f0e004a;
    }

    public static final class raw {
        private raw() {
        }

        public static int startup = 0x7f110004;
    }
}
