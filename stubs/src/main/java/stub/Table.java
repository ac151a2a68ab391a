package stub;

import alnovo.state.Bid;
import alnovo.state.BidTable;
import alnovo.state.GameState;
import alnovo.state.TrickResult;
import app.log.ByteId;
import app.log.Card;
import app.log.Game;
import app.log.GameAction;
import app.log.GameEventType;
import app.log.Hand;
import app.log.SpectatingMode;
import app.log.TripleValue;
import app.protocol.ActionToggleMessage;
import app.protocol.AddJudgementCommand;
import app.protocol.CardArrayMessage;
import app.protocol.CardIdsMessage;
import app.protocol.CardPlayMessage;
import app.protocol.CardValueMessage;
import app.protocol.CardsDealMessage;
import app.protocol.ChatMessage;
import app.protocol.ChatSayMessage;
import app.protocol.ChoiceMessage;
import app.protocol.CountMessage;
import app.protocol.GameStartMessage;
import app.protocol.IndexedValueMessage;
import app.protocol.IntValueMessage;
import app.protocol.PictureSlotsMessage;
import app.protocol.ScoreUpdateMessage;
import app.protocol.ShowCardsMessage;
import app.protocol.StateMessage;
import app.protocol.TrickMessage;
import app.protocol.ValuesMessage;
import app.protocol.commands.Command;
import app.util.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * One game of preferans at the stand-in, driven through the table's own messages with the plain
 * rules that they carry: three players, 32 cards, ten each and two in the talon, bidding from
 * "Dva" to "Sedam", follow suit, then trump; the highest card of the led suit or the highest
 * trump takes the trick. The declarer needs six tricks (none in betl), a follower two (four alone).
 * The game ends when the bule of the three players reach zero together, or a player quits.
 */
class Table {
    private static final int[] CALLS = {BidTable.DVA, BidTable.TRI, BidTable.CETIRI, BidTable.PET, BidTable.SEST, BidTable.SEDAM};
    private static final Bid[] CONTRACTS = {Bid.PIK, Bid.KARO, Bid.HERC, Bid.TREF, Bid.BETL, Bid.SANS};
    private static final int TALON = 44;

    private final Club club;
    private final Tables tables;
    final Game game;
    final Member[] players;
    final List<Member> spectators = new ArrayList<>();
    Member judge;
    final List<Hand> hands = new ArrayList<>();
    final List<String> log = new ArrayList<>();
    boolean finished, noSpectators, hideCards;

    // the score paper: bule, soups[i][j] that player i wrote against player j, refe slots (0 open, 1 passed, 2 fell)
    final int[] bule = new int[3];
    final int[][] soups = new int[3][3];
    private final List<int[]> refas = new ArrayList<>();
    private final List<Command> paper = new ArrayList<>();
    final int[] led = new int[3], passed = new int[3], followed = new int[3], aces = new int[3], kings = new int[3];
    int deals;

    // the hand in play
    private int dealer = 2, declarer, highest, lastBidder;
    private final int[] calls = new int[3];
    private final boolean[] out = new boolean[3], follows = new boolean[3], nextDeal = new boolean[3];
    private List<Card>[] cards;
    private Card[] talon;
    private Card[][] start;
    private Bid contract;
    private int value, trump, leader, turn, tricksPlayed;
    private boolean underRefa;
    private final int[] tricks = new int[3];
    private final List<Card> trick = new ArrayList<>();
    private Card[][] grid;
    // the hand's own messages as they went out, replayed to a watcher who comes in
    private final List<Command> handLines = new ArrayList<>();

    // the prompt that the table waits for
    private int waitSeat = -1, waitId, lastId;
    private Consumer<Command> waitHandler;
    private final List<Object[]> confirmations = new ArrayList<>();

    Table(Club club, Tables tables, Game game, Member[] players) {
        this.club = club;
        this.tables = tables;
        this.game = game;
        this.players = players;
        Arrays.fill(bule, game.bule);
    }

    int seatOf(Member member) {
        return Arrays.asList(players).indexOf(member);
    }

    /** Whether a human player is still at the table. */
    boolean occupied() {
        for (Member player : players) if (!player.robot && player.online() && player.user.gameID == game.gameID) return true;
        return false;
    }

    /** The players, spectators and judge of the table. */
    List<Member> everyone() {
        List<Member> all = new ArrayList<>(Arrays.asList(players));
        all.addAll(spectators);
        if (judge != null) all.add(judge);
        return all;
    }

    /** A message of the table, to everyone at it. */
    private void tell(Command command) {
        for (Member member : everyone()) club.send(member, command);
    }

    private void say(String text) {
        log.add(text);
        ChatMessage message = new ChatMessage();
        message.chatID = AppConfig.gameChatId(game.gameID);
        message.text = text;
        tell(message);
    }

    private void state(int state, int param) {
        StateMessage message = new StateMessage();
        message.state = state;
        message.param1 = param;
        handLines.add(message);
        tell(message);
    }

    private void info(int index, String value) {
        IndexedValueMessage message = new IndexedValueMessage();
        message.index = index;
        message.value = value;
        handLines.add(message);
        tell(message);
    }

    private void licitation(int player, String text) {
        ChatSayMessage message = new ChatSayMessage();
        message.player = player;
        message.text = text;
        message.sayIt = player != TALON;
        handLines.add(message);
        tell(message);
    }

    /** Deals cards to a seat, -1 for the table; the table shows them face up or down as the hand goes. */
    private void deal(int seat, List<Card> dealt, boolean talon, boolean highlight) {
        CardsDealMessage message = new CardsDealMessage();
        message.player = seat;
        message.cards = dealt.toArray(new Card[0]);
        message.talon = talon;
        message.highlight = highlight;
        handLines.add(message);
        tell(message);
    }

    // ----- prompts and answers -----

    /** Asks a seat for an answer; a robot gives the one it is given here. */
    private void ask(int seat, Command prompt, Command robotAnswer, Consumer<Command> handler) {
        waitSeat = seat;
        waitId = ++lastId;
        waitHandler = handler;
        if (prompt instanceof ChoiceMessage) ((ChoiceMessage) prompt).responseID = waitId;
        if (prompt instanceof CardPlayMessage) ((CardPlayMessage) prompt).responseID = waitId;
        if (prompt instanceof CountMessage) ((CountMessage) prompt).responseID = waitId;
        int id = waitId;
        if (prompt instanceof CardPlayMessage) tell(prompt);
        if (players[seat].robot) club.schedule(() -> answer(players[seat], id, robotAnswer), 400);
        else if (!(prompt instanceof CardPlayMessage)) club.send(players[seat], prompt);
    }

    private void choose(int seat, GameEventType type, String[] options, Consumer<String> handler) {
        ChoiceMessage prompt = new ChoiceMessage();
        prompt.options = options;
        prompt.choiceType = type;
        IntValueMessage first = new IntValueMessage();
        ask(seat, prompt, first, answer -> {
            int index = ((IntValueMessage) answer).value;
            if (index >= 0 && index < options.length) handler.accept(options[index]);
            else choose(seat, type, options, handler);
        });
    }

    void answer(Member member, int responseId, Command answer) {
        if (finished) return;
        int seat = seatOf(member);
        if (responseId == waitId && seat == waitSeat && waitHandler != null) {
            Consumer<Command> handler = waitHandler;
            waitHandler = null;
            handler.accept(answer);
        } else if (seat >= 0 && answer instanceof IntValueMessage && responseId == -seat - 1) {
            nextDeal(seat);
        }
    }

    // ----- the game -----

    void start() {
        for (int seat = 0; seat < 3; seat++) {
            GameStartMessage start = new GameStartMessage();
            start.gameInfo = game;
            start.players = game.players.clone();
            start.myIndex = seat;
            club.send(players[seat], start);
        }
        for (int seat = 0; seat < 3; seat++) score(seat, false);
        startHand();
    }

    @SuppressWarnings("unchecked")
    private void startHand() {
        dealer = (dealer + 1) % 3;
        Arrays.fill(calls, BidTable.DALJE);
        Arrays.fill(out, false);
        Arrays.fill(follows, false);
        Arrays.fill(tricks, 0);
        Arrays.fill(nextDeal, false);
        highest = -1;
        lastBidder = -1;
        contract = null;
        value = 0;
        tricksPlayed = 0;
        trick.clear();
        grid = new Card[10][5];
        handLines.clear();
        game.handsCount = hands.size() + 1;
        state(StateMessage.INITIALIZEHAND, 0);
        info(2, "" + game.handsCount);
        info(3, "" + Math.max(0, bule[0] + bule[1] + bule[2]));
        info(8, game.players[dealer]);
        state(StateMessage.DEALCARDS, 0);

        List<Card> deck = new ArrayList<>();
        for (int suit = Card.SuitPik; suit <= Card.SuitHerc; suit++) {
            for (int rank = Card.Rank7; rank <= Card.RankA; rank++) {
                Card card = new Card(suit, rank);
                card.id = new ByteId((byte) (deck.size() + 1));
                deck.add(card);
            }
        }
        Collections.shuffle(deck);
        cards = new List[3];
        for (int seat = 0; seat < 3; seat++) {
            cards[seat] = new ArrayList<>(deck.subList(seat * 10, seat * 10 + 10));
            for (Card card : cards[seat]) if (card.rank == Card.RankA) aces[seat]++; else if (card.rank == Card.RankK) kings[seat]++;
            deal(seat, cards[seat], false, false);
        }
        talon = deck.subList(30, 32).toArray(new Card[0]);
        deals++;
        deal(-1, Arrays.asList(talon), false, false);
        underRefa = false;
        for (int seat = 0; seat < 3; seat++) {
            StateMessage refa = new StateMessage();
            refa.state = StateMessage.HAND_UNDER_REFE;
            refa.param1 = openRefa(seat) >= 0 ? 1 : 0;
            club.send(players[seat], refa);
        }
        state(StateMessage.STARTLICITATION, 0);
        bid((dealer + 1) % 3);
    }

    private int openRefa(int seat) {
        for (int i = 0; i < refas.size(); i++) if (refas.get(i)[seat] == 0) return i;
        return -1;
    }

    // ----- bidding -----

    private void bid(int seat) {
        int outs = (out[0] ? 1 : 0) + (out[1] ? 1 : 0) + (out[2] ? 1 : 0);
        if (outs == 3) {
            allPassed();
            return;
        }
        if (outs == 2 && lastBidder >= 0) {
            takeTalon(lastBidder);
            return;
        }
        while (out[seat]) seat = (seat + 1) % 3;
        int player = seat;
        List<String> options = new ArrayList<>(List.of(BidTable.CALL_NAMES[BidTable.DALJE]));
        if (highest + 1 < CALLS.length) options.add(BidTable.CALL_NAMES[CALLS[highest + 1]]);
        choose(player, GameEventType.LICIT_STEP, options.toArray(new String[0]), call -> {
            licitation(player, call);
            calls[player] = BidTable.indexOfCall(call);
            if (call.equals(BidTable.CALL_NAMES[BidTable.DALJE])) {
                out[player] = true;
            } else {
                highest++;
                lastBidder = player;
            }
            bid((player + 1) % 3);
        });
    }

    private void allPassed() {
        if (refas.size() < game.refe) {
            refas.add(new int[3]);
            pictures(refas.size() - 1);
            say("Svi su rekli dalje: refa.");
        } else {
            say("Svi su rekli dalje.");
        }
        endHand(-1);
    }

    private void pictures(int index) {
        PictureSlotsMessage message = new PictureSlotsMessage();
        message.index = index;
        message.images = refas.get(index).clone();
        paper.add(message);
        tell(message);
    }

    private String cardText(Card[] list) {
        String text = "";
        for (Card card : list) text += " " + card.toDisplayString();
        return text;
    }

    private void takeTalon(int seat) {
        declarer = seat;
        info(4, game.players[seat]);
        licitation(TALON, cardText(talon).trim());
        cards[seat].addAll(Arrays.asList(talon));
        deal(seat, Arrays.asList(talon), true, true);
        CountMessage prompt = new CountMessage();
        prompt.count = 2;
        CardArrayMessage firstTwo = new CardArrayMessage();
        firstTwo.value = new ByteId[] {cards[seat].get(0).id, cards[seat].get(1).id};
        ask(seat, prompt, firstTwo, answer -> discard(seat, ((CardArrayMessage) answer).value));
    }

    private void discard(int seat, ByteId[] ids) {
        List<Card> dropped = new ArrayList<>();
        for (ByteId id : ids) for (Card card : cards[seat]) if (card.id.equals(id)) dropped.add(card);
        if (dropped.size() != 2) {
            takeTalon(seat);
            return;
        }
        cards[seat].removeAll(dropped);
        CardIdsMessage message = new CardIdsMessage();
        message.player = seat;
        message.cardIDs = ids;
        handLines.add(message);
        tell(message);
        List<String> options = new ArrayList<>();
        for (Bid bid : CONTRACTS) if (bid.ordinal() >= BidTable.CALL_SUITS[CALLS[highest]].ordinal()) options.add(bid.toString());
        choose(seat, GameEventType.CHOOSE_CONTRACT, options.toArray(new String[0]), label -> {
            contract = Bid.fromLabel(label);
            trump = contract.ordinal() <= Bid.TREF.ordinal() ? new int[] {0, Card.SuitPik, Card.SuitKaro, Card.SuitHerc, Card.SuitTref}[contract.ordinal()] : 0;
            underRefa = openRefa(seat) >= 0;
            value = contract.getPoints() * (underRefa ? 2 : 1);
            licitation(seat, label);
            info(5, label);
            info(6, "" + value);
            follow((seat + 1) % 3);
        });
    }

    private void follow(int seat) {
        if (seat == declarer) {
            String followers = "";
            for (int i = 0; i < 3; i++) if (follows[i]) followers += (followers.isEmpty() ? "" : ", ") + game.players[i];
            info(7, followers);
            int resting = follows[(declarer + 1) % 3] == follows[(declarer + 2) % 3] ? -1 : follows[(declarer + 1) % 3] ? (declarer + 2) % 3 : (declarer + 1) % 3;
            state(StateMessage.ENDLICITATION, resting);
            start = new Card[3][];
            for (int i = 0; i < 3; i++) start[i] = cards[i].toArray(new Card[0]);
            if (!follows[0] && !follows[1] && !follows[2]) endHand(declarer);
            else {
                leader = (dealer + 1) % 3;
                play(leader);
            }
            return;
        }
        choose(seat, GameEventType.GENERIC, new String[] {"Dolazim", "Ne dolazim"}, option -> {
            follows[seat] = option.equals("Dolazim");
            licitation(seat, option);
            follow((seat + 1) % 3);
        });
    }

    // ----- play -----

    /** The suit that the seat must play: the led suit, else the trump, 0 for any. */
    private int allowedSuit(int seat) {
        if (trick.isEmpty()) return 0;
        int led = trick.get(0).suit;
        if (cards[seat].stream().anyMatch(card -> card.suit == led)) return led;
        if (trump != 0 && cards[seat].stream().anyMatch(card -> card.suit == trump)) return trump;
        return 0;
    }

    private void play(int seat) {
        turn = seat;
        int suit = allowedSuit(seat);
        CardPlayMessage prompt = new CardPlayMessage();
        prompt.player = seat;
        prompt.suit = suit;
        prompt.nextPlayer = (seat + 1) % 3;
        prompt.dropToTable = true;
        CardValueMessage first = new CardValueMessage();
        first.value = cards[seat].stream().filter(card -> suit == 0 || card.suit == suit).findFirst().get().id;
        ask(seat, prompt, first, answer -> played(seat, suit, ((CardValueMessage) answer).value));
    }

    private void played(int seat, int suit, ByteId id) {
        Card card = cards[seat].stream().filter(c -> c.id.equals(id) && (suit == 0 || c.suit == suit)).findFirst().orElse(null);
        if (card == null) {
            play(seat);
            return;
        }
        cards[seat].remove(card);
        trick.add(card);
        grid[tricksPlayed][leader + trick.size() - 1] = card;
        TrickMessage message = new TrickMessage();
        message.player = seat;
        message.cardID = card.id;
        message.card = card;
        message.nextPlayer = (seat + 1) % 3;
        message.winner = -1;
        if (trick.size() == 3) {
            int taker = leader;
            Card best = trick.get(0);
            for (int i = 1; i < 3; i++) {
                Card c = trick.get(i);
                if ((c.suit == best.suit && c.rank > best.rank) || (trump != 0 && c.suit == trump && best.suit != trump)) {
                    best = c;
                    taker = (leader + i) % 3;
                }
            }
            message.winner = message.trickWinner = taker;
            message.tricksVisible = true;
            tricks[taker]++;
            tricksPlayed++;
            trick.clear();
            leader = taker;
        }
        handLines.add(message);
        for (Member player : players) club.send(player, message);
        message.forced = true; // a watcher's first seat has not laid its card down
        for (Member member : everyone()) if (seatOf(member) < 0) club.send(member, message);
        if (tricksPlayed == 10) club.schedule(() -> endHand(declarer), 1000);
        else if (trick.isEmpty()) club.schedule(() -> play(leader), 1000);
        else play((seat + 1) % 3);
    }

    // ----- the end of a hand -----

    private void endHand(int lider) {
        if (finished) return;
        state(StateMessage.PREFINALIZEHAND, 0);
        Hand hand = new Hand();
        hand.gameID = game.gameID;
        hand.handID = hands.size() + 1;
        hand.players = game.players.clone();
        hand.lider = lider;
        GameState picture = new GameState();
        for (int i = 0; i < 3; i++) {
            picture.players[i].call = calls[i];
            picture.players[i].wins = tricks[i];
            picture.players[i].status = GameState.PlayerOutcome.NONE;
            picture.players[i].result = TrickResult.NONE;
            Card[] held = start != null && lider >= 0 ? start[i] : cards[i].toArray(new Card[0]);
            for (int c = 0; c < 10; c++) picture.players[i].cards[c] = c < held.length ? held[c] : new Card();
        }
        if (lider >= 0) {
            boolean played = follows[0] || follows[1] || follows[2];
            boolean won = !played || (contract == Bid.BETL ? tricks[lider] == 0 : tricks[lider] >= 6);
            led[lider]++;
            hand.igra = contract.ordinal();
            hand.refa = underRefa;
            hand.vrednost = value;
            hand.prate = (follows[(lider + 1) % 3] ? 20 : 0) + (follows[(lider + 2) % 3] ? 2 : 0);
            bule[lider] += won ? -value : value;
            if (won) passed[lider]++;
            picture.players[lider].status = won ? GameState.PlayerOutcome.PROSAO : GameState.PlayerOutcome.PAO;
            picture.players[lider].result = won ? TrickResult.PASSED : TrickResult.FELL;
            if (underRefa) {
                int slot = openRefa(lider);
                refas.get(slot)[lider] = won ? 1 : 2;
                pictures(slot);
            }
            int followers = (follows[0] ? 1 : 0) + (follows[1] ? 1 : 0) + (follows[2] ? 1 : 0);
            for (int i = 0; i < 3; i++) {
                if (!follows[i]) continue;
                followed[i]++;
                soups[i][lider] += tricks[i] * value;
                boolean enough = contract == Bid.BETL || tricks[i] >= (followers == 2 ? 2 : 4);
                if (!enough) bule[i] += value;
                picture.players[i].result = enough ? TrickResult.PASSED : TrickResult.FELL;
            }
            say("Ruka " + hand.handID + ": " + game.players[lider] + " igra " + contract + (won ? ", prošao" : ", pao")
                    + " (" + tricks[lider] + " štihova).");
        }
        picture.talon = talon;
        picture.talonFlags = new boolean[2];
        picture.cardGrid = grid;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            picture.writeTo(new DataOutputStream(bytes));
        } catch (IOException e) {
        }
        hand.picture = bytes.toByteArray();
        hands.add(hand);
        game.handsCount = hands.size() + 1;
        state(StateMessage.FINALIZEHAND, 0);
        for (int seat = 0; seat < 3; seat++) score(seat, lider >= 0);
        info(3, "" + Math.max(0, bule[0] + bule[1] + bule[2]));
        if (bule[0] + bule[1] + bule[2] <= 0) {
            finish("Partija je završena.", true);
            return;
        }
        for (int seat = 0; seat < 3; seat++) {
            int player = seat;
            if (players[seat].robot) {
                club.schedule(() -> nextDeal(player), 400);
                continue;
            }
            ChoiceMessage prompt = new ChoiceMessage();
            prompt.options = new String[] {"Sledeće deljenje"};
            prompt.choiceType = GameEventType.FINISH_HAND;
            prompt.responseID = -seat - 1;
            club.send(players[seat], prompt);
        }
    }

    private void nextDeal(int seat) {
        nextDeal[seat] = true;
        if (finished || !(nextDeal[0] && nextDeal[1] && nextDeal[2])) return;
        Arrays.fill(nextDeal, false);
        state(StateMessage.CLEARHAND, 0);
        startHand();
    }

    /** The paper of a seat: bule in the middle, the soups against the previous and the next player at the sides. */
    private void score(int seat, boolean rows) {
        int previous = (seat + 2) % 3, next = (seat + 1) % 3;
        if (rows) {
            ValuesMessage values = new ValuesMessage();
            values.player = seat;
            TripleValue row = new TripleValue();
            row.value0 = soups[seat][previous];
            row.value1 = bule[seat];
            row.value2 = soups[seat][next];
            values.values.add(row);
            paper.add(values);
            tell(values);
        }
        ScoreUpdateMessage total = new ScoreUpdateMessage();
        total.player = seat;
        total.score = new int[] {soups[seat][previous], bule[seat], soups[seat][next]};
        total.points = points()[seat];
        paper.add(total);
        tell(total);
    }

    /** Each player's result: the soups written less the soups against, less ten for each bula; together zero. */
    int[] points() {
        int[] raw = new int[3];
        for (int i = 0; i < 3; i++) {
            raw[i] = -10 * bule[i];
            for (int j = 0; j < 3; j++) raw[i] += soups[i][j] - soups[j][i];
        }
        int mean = Math.floorDiv(raw[0] + raw[1] + raw[2], 3);
        return new int[] {raw[0] - mean, raw[1] - mean, raw[2] - mean};
    }

    /** Ends the game: completed ones count in the statistics of the club. */
    void finish(String reason, boolean completed) {
        if (finished) return;
        say(reason);
        finished = true;
        game.state = 1;
        game.handsCount = hands.size();
        game.endTime = new Timestamp(System.currentTimeMillis());
        int[] points = points();
        for (int i = 0; i < 3; i++) {
            game.points[i] = points[i];
            players[i].stats.partijeZapocete++;
            players[i].stats.rukeOdigrano += hands.size();
            players[i].stats.rukeLider += led[i];
            players[i].stats.rukeLiderUspesno += passed[i];
            players[i].stats.rukePratio += followed[i];
            if (completed) {
                players[i].stats.partijeZavrsene++;
                players[i].stats.rating -= points[i]; // counted like bule: the client ranks the lowest first
            }
        }
        if (completed) {
            Integer[] order = {0, 1, 2};
            Arrays.sort(order, (a, b) -> points[b] - points[a]);
            for (int place = 0; place < 3; place++) players[order[place]].places[place]++;
            club.finishedGames.add(this);
            club.competitions.finished(this);
        }
        tables.finished(this);
    }

    // ----- buttons, confirmations and watchers -----

    void action(Member member, GameAction action, int param) {
        int seat = seatOf(member);
        if (action == GameAction.quit_game) {
            finish("Član " + member.nick() + " je napustio partiju.", false);
            tables.leave(member);
        }
        if (action == GameAction.abort_game) propose(seat, "sporazumni prekid partije", "Partija je sporazumno prekinuta.", null);
        if (action == GameAction.discard_game && !game.noDiscard) propose(seat, "otpis partije", "Partija je otpisana.", null);
        if (action == GameAction.abort_deal) propose(seat, "poništavanje ruke", "Ruka je poništena.", () -> {
            dealer = (dealer + 2) % 3;
            state(StateMessage.CLEARHAND, 0);
            startHand();
        });
        if (action == GameAction.inc_bule) {
            for (int i = 0; i < 3; i++) bule[i] += param;
            for (int i = 0; i < 3; i++) score(i, true);
            say("Član " + member.nick() + " je dodao po " + param + " bula.");
            info(3, "" + Math.max(0, bule[0] + bule[1] + bule[2]));
        }
        if (action == GameAction.inc_refe) {
            game.refe += param;
            say("Član " + member.nick() + " je dodao " + param + " refea.");
        }
        if (action == GameAction.call_judge && game.judgeStatus == 0) {
            game.judgeStatus = 1;
            tables.gameChanged(this);
            say("Član " + member.nick() + " je pozvao sudiju.");
            ActionToggleMessage off = new ActionToggleMessage();
            off.action = GameAction.call_judge;
            off.enabled = false;
            for (Member player : players) club.send(player, off);
        }
        if (action == GameAction.no_spectators) {
            noSpectators = !noSpectators;
            say(noSpectators ? "Kibicovanje je zabranjeno." : "Kibicovanje je dozvoljeno.");
        }
        if (action == GameAction.dont_show_cards) {
            hideCards = !hideCards;
            say("/kartenakrajuruke " + (hideCards ? 0 : 1));
        }
    }

    /** Asks the other players to agree; when all do, the change is made, or else the game ends. */
    private void propose(int seat, String what, String outcome, Runnable change) {
        for (int i = 0; i < 3; i++) {
            if (i == seat) continue;
            int id = ++lastId;
            confirmations.add(new Object[] {i, id, outcome, change});
            if (players[i].robot) {
                int player = i;
                club.schedule(() -> confirmed(players[player], id, true), 400);
            } else {
                ShowCardsMessage prompt = new ShowCardsMessage();
                prompt.requestID = id;
                prompt.message = "Član " + game.players[seat] + " predlaže " + what + ". Da li se slažete?";
                club.send(players[i], prompt);
            }
        }
    }

    void confirmed(Member member, int requestId, boolean yes) {
        Object[] asked = confirmations.stream().filter(c -> (Integer) c[1] == requestId && (Integer) c[0] == seatOf(member)).findFirst().orElse(null);
        if (asked == null || finished) return;
        confirmations.remove(asked);
        if (!yes) {
            confirmations.removeIf(c -> c[2].equals(asked[2]));
            say("Član " + member.nick() + " se ne slaže.");
        } else if (confirmations.stream().noneMatch(c -> c[2].equals(asked[2]))) {
            if (asked[3] == null) finish((String) asked[2], false);
            else {
                say((String) asked[2]);
                ((Runnable) asked[3]).run();
            }
        }
    }

    void spectatorsChanged() {
        game.spectators = spectators.stream().filter(m -> m.user.spectatingMode != SpectatingMode.INVISIBLE).map(Member::nick).toArray(String[]::new);
        tables.gameChanged(this);
    }

    /** Shows a watcher who comes in the game as it stands: the paper, the hand's lines, and the hand as it went so far. */
    void replay(Member member) {
        for (Command line : paper) club.send(member, line);
        for (Command line : handLines) {
            if (line instanceof StateMessage) ((StateMessage) line).replay = true;
            if (line instanceof TrickMessage) ((TrickMessage) line).replay = true;
            club.send(member, line);
        }
    }

    /** A judgement: the bule and soups that the judge adds, written on the paper and on the hand. */
    void judge(AddJudgementCommand judgement) {
        for (int i = 0; i < 3; i++) {
            bule[i] += judgement.values[i];
            soups[i][(i + 2) % 3] += judgement.left[i];
            soups[i][(i + 1) % 3] += judgement.right[i];
        }
        if (judgement.handID >= 1 && judgement.handID <= hands.size()) {
            hands.get(judgement.handID - 1).judgement = judgement.comment + " " + Arrays.toString(judgement.values);
        }
        game.judgedHands += judgement.handID + " ";
        say("Presuda za ruku " + judgement.handID + ": " + judgement.comment);
        for (int seat = 0; seat < 3; seat++) score(seat, true);
        info(3, "" + Math.max(0, bule[0] + bule[1] + bule[2]));
        if (bule[0] + bule[1] + bule[2] <= 0) finish("Partija je završena.", true);
    }
}
