/*
 * Enumerates the actions a game screen offers, each carrying a user-facing label that getLabel
 * returns. MAX is a sentinel labelled "unknown" that must stay last, because COUNT is its ordinal
 * and so equals the number of real actions (24 here); a new action belongs before MAX.
 */
package app.log;

public enum GameAction {
    settings("Podešavanja"),
    previous_hands("Prethodne ruke"),
    inc_bule("Dodavanje bula"),
    inc_refe("Dodavanje refea"),
    abort_game("Sporazumni prekid partije"),
    discard_game("Predlog za otpis partije"),
    abort_deal("Poništi ruku"),
    my_mistake("Odlazak u bulu"),
    take_fall("Prihvatam pad"),
    no_fall_take_all("Nemam pad/Nosim sve"),
    no_spectators("Zabrani/dozvoli kibic"),
    dont_show_cards("Prikaz karata na kraju ruke"),
    call_judge("Pozovi sudiju"),

    quit_game("Izlaz iz partije"),

    view_all_cards("Sve karte"),
    quit_spectating("Prekini kibicovanje"),

    judge_view_log("Partijski log"),
    do_judge("Presudi"),
    judge_discard("Otpiši partiju"),
    judge_abort("Prekini partiju"),
    finish_judge("Završi suđenje"),

    show_chat("Prikaži čet"),
    game_statistics("Statistika partije"),
    members_list("Članovi kluba"),
    MAX("unknown");

	public static final int COUNT = MAX.ordinal();

    private final String label;

    GameAction(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
