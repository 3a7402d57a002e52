package com.zenletia.apps.tripletriad;

public final class R {
    public static final class anim {
        public static final int transition_in_left=0x7f040000;
        public static final int transition_in_right=0x7f040001;
        public static final int transition_out_left=0x7f040002;
        public static final int transition_out_right=0x7f040003;
    }
    public static final class array {
        public static final int reward=0x7f070002;
        public static final int reward_names=0x7f070003;
        public static final int ttacc_names=0x7f070000;
        public static final int ttacc_values=0x7f070001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int background_landscape=0x7f020001;
        public static final int button_down=0x7f020002;
        public static final int button_normal=0x7f020003;
        public static final int combo=0x7f020004;
        public static final int draw=0x7f020005;
        public static final int gils=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int icon2=0x7f020008;
        public static final int logo=0x7f020009;
        public static final int lose=0x7f02000a;
        public static final int next=0x7f02000b;
        public static final int pampa=0x7f02000c;
        public static final int pampabackground=0x7f02000d;
        public static final int plus=0x7f02000e;
        public static final int pluswall=0x7f02000f;
        public static final int previous=0x7f020010;
        public static final int same=0x7f020011;
        public static final int samewall=0x7f020012;
        public static final int win=0x7f020013;
    }
    public static final class id {
        public static final int bBack=0x7f090010;
        public static final int bBuy=0x7f090007;
        public static final int bEvE=0x7f09000b;
        public static final int bMyCards=0x7f09000a;
        public static final int bMyDecks=0x7f09000c;
        public static final int bOptions=0x7f09000d;
        public static final int bPlay=0x7f090004;
        public static final int bPvE=0x7f090005;
        public static final int bPvP=0x7f090008;
        public static final int bPvPC=0x7f090009;
        public static final int bPvPS=0x7f090006;
        public static final int buy=0x7f09001c;
        public static final int cardViewsLL=0x7f090012;
        public static final int cardsLL=0x7f090000;
        public static final int cbFFVII=0x7f090014;
        public static final int cbFFVIII=0x7f090015;
        public static final int cbFFX=0x7f090016;
        public static final int cblevel10=0x7f09001b;
        public static final int cblevel6=0x7f090017;
        public static final int cblevel7=0x7f090018;
        public static final int cblevel8=0x7f090019;
        public static final int cblevel9=0x7f09001a;
        public static final int icon_image=0x7f090002;
        public static final int icon_text=0x7f090003;
        public static final int layout=0x7f090001;
        public static final int name=0x7f090011;
        public static final int optionsLL=0x7f090013;
        public static final int sell=0x7f09001d;
        public static final int tvDeck=0x7f09000f;
        public static final int tvGils=0x7f09000e;
        public static final int tvSplash=0x7f09001e;
        public static final int tvSplash2=0x7f09001f;
    }
    public static final class layout {
        public static final int button=0x7f030000;
        public static final int cards=0x7f030001;
        public static final int game=0x7f030002;
        public static final int icon=0x7f030003;
        public static final int main=0x7f030004;
        public static final int row=0x7f030005;
        public static final int shop=0x7f030006;
        public static final int splashscreen=0x7f030007;
    }
    public static final class raw {
        public static final int shuffle_or_boogie=0x7f060000;
    }
    public static final class string {
        public static final int about_cat=0x7f080009;
        public static final int about_name=0x7f08000a;
        public static final int about_summary=0x7f08000b;
        public static final int app_name=0x7f080000;
        public static final int askingIpAddress=0x7f080061;
        public static final int button_back=0x7f080048;
        public static final int button_buy=0x7f08004c;
        public static final int button_create=0x7f08004a;
        public static final int button_news=0x7f080049;
        public static final int button_ok=0x7f08004b;
        public static final int button_sell=0x7f08004d;
        public static final int cheat_allcards=0x7f08005a;
        public static final int cheat_dissidia=0x7f08005b;
        public static final int confirmation_buy_message=0x7f080053;
        public static final int confirmation_buy_title=0x7f080051;
        public static final int confirmation_junction=0x7f080055;
        public static final int confirmation_reset_cards=0x7f08000e;
        public static final int confirmation_sell_message=0x7f080054;
        public static final int confirmation_sell_title=0x7f080052;
        public static final int deck_name=0x7f080050;
        public static final int deck_name_already_used=0x7f080028;
        public static final int deck_needed=0x7f08002d;
        public static final int deck_successfully_created=0x7f080029;
        public static final int enter_deck_name=0x7f08004f;
        public static final int errorConnection=0x7f08005c;
        public static final int errorCreatingServer=0x7f08005d;
        public static final int errorIpAddress=0x7f080062;
        public static final int error_creating_deck=0x7f08002a;
        public static final int error_matching_rules=0x7f08002b;
        public static final int five_cards_deck=0x7f080027;
        public static final int game_cat=0x7f080006;
        public static final int howtodisplaymenu=0x7f080057;
        public static final int ipaddress=0x7f08005f;
        public static final int level=0x7f08004e;
        public static final int menu_PvPClient=0x7f080031;
        public static final int menu_PvPServer=0x7f080032;
        public static final int menu_ask_create_deck=0x7f080045;
        public static final int menu_back=0x7f080040;
        public static final int menu_botVersusBot=0x7f080035;
        public static final int menu_buy=0x7f080037;
        public static final int menu_choose_deck=0x7f080047;
        public static final int menu_create_deck=0x7f08003b;
        public static final int menu_create_deck_alt=0x7f08003c;
        public static final int menu_delete=0x7f08003e;
        public static final int menu_edit=0x7f08003d;
        public static final int menu_mycards=0x7f080038;
        public static final int menu_mydecks=0x7f080039;
        public static final int menu_no=0x7f080044;
        public static final int menu_no_deck_found=0x7f080046;
        public static final int menu_options=0x7f08003a;
        public static final int menu_play=0x7f080036;
        public static final int menu_playVersusBot=0x7f080033;
        public static final int menu_playVersusPlayer=0x7f080034;
        public static final int menu_rename=0x7f08003f;
        public static final int menu_rules_cancel=0x7f080042;
        public static final int menu_rules_chose=0x7f080041;
        public static final int menu_yes=0x7f080043;
        public static final int mincardreached=0x7f080058;
        public static final int music=0x7f080021;
        public static final int network_cat=0x7f080002;
        public static final int newcards=0x7f080026;
        public static final int notenoughgils=0x7f080059;
        public static final int port=0x7f080060;
        public static final int port_format_error=0x7f080064;
        public static final int port_range_error=0x7f080063;
        public static final int preference_music=0x7f080022;
        public static final int preference_rule_combo=0x7f080014;
        public static final int preference_rule_element=0x7f080016;
        public static final int preference_rule_open=0x7f080017;
        public static final int preference_rule_plus=0x7f080013;
        public static final int preference_rule_random=0x7f080011;
        public static final int preference_rule_reward=0x7f080010;
        public static final int preference_rule_same=0x7f080012;
        public static final int preference_rule_same_wall=0x7f080015;
        public static final int preference_rules=0x7f08000f;
        public static final int preferences=0x7f080001;
        public static final int proxy_name=0x7f080003;
        public static final int proxy_summary=0x7f080004;
        public static final int proxy_title=0x7f080005;
        public static final int pvp_only_wifi=0x7f080030;
        public static final int reset_cards_name=0x7f080007;
        public static final int reset_cards_summary=0x7f080008;
        public static final int rules_combo=0x7f08001d;
        public static final int rules_element=0x7f08001f;
        public static final int rules_open=0x7f080020;
        public static final int rules_plus=0x7f08001c;
        public static final int rules_random=0x7f08001a;
        public static final int rules_reward=0x7f080019;
        public static final int rules_same=0x7f08001b;
        public static final int rules_same_wall=0x7f08001e;
        public static final int rules_summary=0x7f080018;
        public static final int server_not_found=0x7f08002f;
        public static final int shop_to_come=0x7f08002e;
        public static final int splash_bot=0x7f080024;
        public static final int splash_top=0x7f080023;
        public static final int ttacc_summary=0x7f08000d;
        public static final int ttacc_title=0x7f08000c;
        public static final int tuto_creating_deck=0x7f08002c;
        public static final int unavailable=0x7f080056;
        public static final int waiting_for_client=0x7f08005e;
        public static final int welcome=0x7f080025;
    }
    public static final class xml {
        public static final int preferences=0x7f050000;
    }
}
