package stub;

import app.log.Game;
import app.log.ScreenType;
import app.protocol.ActionMessage;
import app.protocol.AddJudgementCommand;
import app.protocol.AnswerMessage;
import app.protocol.CardArrayMessage;
import app.protocol.CardValueMessage;
import app.protocol.EmptyNoticeMessage;
import app.protocol.EmptyQueryMessage;
import app.protocol.GameHistoryMessage;
import app.protocol.GameIdAckMessage;
import app.protocol.GameIdMessage;
import app.protocol.GameIdOnlyMessage;
import app.protocol.GameIdRequestMessage;
import app.protocol.GameInfoPlayersMessage;
import app.protocol.GameListMessage;
import app.protocol.GameListReplyMessage;
import app.protocol.GameNumberMessage;
import app.protocol.GameRefMessage;
import app.protocol.GameStateMessage;
import app.protocol.GameUpdateMessage;
import app.protocol.HandInfoMessage;
import app.protocol.HandShowMessage;
import app.protocol.IntValueMessage;
import app.protocol.NoticeMessage;
import app.protocol.PaymentMessage;
import app.protocol.SpectatingModeMessage;
import app.protocol.TournamentRequestMessage;
import app.protocol.TournamentSetupMessage;
import app.protocol.TournamentTableMessage;
import app.log.SpectatingMode;
import app.util.AppConfig;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The club's games: invitations, the tables in play, spectators and judges, and the games' history. */
class Tables {
    /** An invitation waiting for the invited members' answers. */
    private static class Invitation {
        Member[] players;
        TournamentSetupMessage setup;
        boolean[] accepted = new boolean[3];
        // the players asked for a token, and those who chose one for this game only
        boolean[] choose = new boolean[3], perGame = new boolean[3];
    }

    private final Club club;
    private final List<Invitation> invitations = new ArrayList<>();
    final Map<Integer, Table> tables = new LinkedHashMap<>();
    private int lastGameId = 0;

    Tables(Club club) {
        this.club = club;
        club.commands.put("/statistikapartije", this::statistics);
        club.commands.put("/partijskilog", this::gameLog);
        club.commands.put("/statistikapodele", this::dealStatistics);
        club.commands.put("/prekini", (m, chat, args) -> end(m, chat, args, "prekinuta"));
        club.commands.put("/otpisi", (m, chat, args) -> end(m, chat, args, "otpisana"));
        club.commands.put("/zabraniotpis", (m, chat, args) -> discard(m, chat, args, true));
        club.commands.put("/dozvoliotpis", (m, chat, args) -> discard(m, chat, args, false));
    }

    /** The games in play, for the lobby's game list. */
    GameListMessage list() {
        GameListMessage list = new GameListMessage();
        list.value = tables.values().stream().filter(t -> !t.finished || t.occupied()).map(t -> t.game).toArray(Game[]::new);
        return list;
    }

    void toLobby(app.protocol.commands.Command command) {
        for (Member member : club.members.values()) if (member.user.connected) club.send(member, command);
    }

    /** Tells the lobby how the game stands now. */
    void gameChanged(Table table) {
        GameRefMessage changed = new GameRefMessage();
        changed.game = table.game;
        toLobby(changed);
    }

    /** The table of a game that a member plays, spectates or judges. */
    private Table tableOf(Member member) {
        return tables.get(member.user.gameID);
    }

    /** A game named in a slash command, or else the game of the chat or of the member. */
    private Table tableOf(Member member, String chatId, String args) {
        int id = Game.parseId(args.trim().toUpperCase());
        if (id == 0) id = app.util2.Values.parseIntOrDefault(args.trim(), 0);
        if (id == 0) id = AppConfig.decodeTag(chatId);
        if (id == 0) id = member.user.gameID;
        return tables.get(id);
    }

    void setStatus(Member member, ScreenType status, int gameId) {
        member.user.status = status;
        member.user.gameID = gameId;
        club.changed(member);
    }

    // ----- invitations -----

    public void CMD(ClientConnection connection, TournamentSetupMessage setup) {
        Member inviter = connection.member;
        if (inviter == null) return;
        Invitation invitation = new Invitation();
        invitation.setup = setup;
        // the client draws the seat after its own on the right: {Levi, Desni} sit as {inviter, Desni, Levi}
        invitation.players = new Member[] {inviter, club.find(setup.players[1]), club.find(setup.players[0])};
        for (Member player : invitation.players) {
            if (player == null || !player.user.connected || player.user.status != ScreenType.CHAT || player.user.pausing) {
                NoticeMessage notice = new NoticeMessage();
                notice.message = "Član " + (player == null ? "" : player.nick()) + " ne može da igra.";
                club.send(inviter, notice);
                return;
            }
        }
        if (unpaid(invitation)) return;
        for (int i = 0; i < 3; i++) invitation.choose[i] = setup.tournamentType != '*' && !invitation.players[i].robot && !invitation.players[i].user.isDayCreditActive;
        invitation.accepted[0] = !invitation.choose[0];
        invitations.add(invitation);
        if (invitation.choose[0]) {
            // the inviter alone chooses his token
            TournamentRequestMessage request = new TournamentRequestMessage();
            request.players = new String[] {invitation.players[2].nick(), invitation.players[1].nick()};
            request.bule = setup.bule;
            request.refe = setup.refe;
            request.tournamentType = setup.tournamentType;
            request.onlyChoosePayment = request.choosePayment = true;
            club.send(inviter, request);
        }
        for (int i = 1; i < 3; i++) {
            Member player = invitation.players[i];
            if (player.robot) {
                accept(invitation, i);
                continue;
            }
            TournamentRequestMessage request = new TournamentRequestMessage();
            request.players = new String[] {inviter.nick(), invitation.players[3 - i].nick()};
            request.bule = setup.bule;
            request.refe = setup.refe;
            request.tournamentType = setup.tournamentType;
            request.choosePayment = invitation.choose[i];
            club.send(player, request);
        }
    }

    /**
     * A human member with no tokens and no day's credit is not seated in a league or tournament game:
     * he and the inviter hear it, and the invitation ends. Friendly games and the robots need no tokens.
     */
    private boolean unpaid(Invitation invitation) {
        for (Member player : invitation.players) {
            player.credits();
            if (invitation.setup.tournamentType == '*' || player.robot || player.user.isDayCreditActive || player.tokens > 0) continue;
            NoticeMessage notice = new NoticeMessage();
            notice.message = "Član " + player.nick() + " nema žetona za ovu partiju.";
            club.send(player, notice);
            if (player != invitation.players[0]) club.send(invitation.players[0], notice);
            invitations.remove(invitation);
            return true;
        }
        return false;
    }

    private Invitation invitationOf(Member member) {
        for (Invitation invitation : invitations) if (Arrays.asList(invitation.players).contains(member)) return invitation;
        return null;
    }

    public void CMD(ClientConnection connection, PaymentMessage accept) {
        Invitation invitation = invitationOf(connection.member);
        if (invitation == null) return;
        int seat = Arrays.asList(invitation.players).indexOf(connection.member);
        invitation.perGame[seat] = accept.payPerGame;
        accept(invitation, seat);
    }

    public void CMD(ClientConnection connection, EmptyNoticeMessage decline) {
        Invitation invitation = invitationOf(connection.member);
        if (invitation == null) return;
        invitations.remove(invitation);
        NoticeMessage notice = new NoticeMessage();
        notice.message = "Član " + connection.member.nick() + " je odbio poziv u partiju.";
        for (Member player : invitation.players) club.send(player, notice);
    }

    private void accept(Invitation invitation, int seat) {
        invitation.accepted[seat] = true;
        if (!(invitation.accepted[0] && invitation.accepted[1] && invitation.accepted[2])) return;
        invitations.remove(invitation);
        if (unpaid(invitation)) return;
        // a token for this game, or for the day: his later games that day ask nothing
        for (int i = 0; i < 3; i++) {
            Member player = invitation.players[i];
            if (!invitation.choose[i] || player.user.isDayCreditActive) continue;
            player.tokens--;
            if (!invitation.perGame[i]) player.creditDay = java.time.LocalDate.now();
            player.credits();
        }
        Game game = new Game();
        game.gameID = ++lastGameId;
        game.bule = invitation.setup.bule;
        game.refe = invitation.setup.refe;
        game.tournamentType = invitation.setup.tournamentType;
        game.startTime = new Timestamp(System.currentTimeMillis());
        for (int i = 0; i < 3; i++) game.players[i] = invitation.players[i].nick();
        Table table = new Table(club, this, game, invitation.players);
        tables.put(game.gameID, table);
        for (Member player : invitation.players) setStatus(player, ScreenType.GAME, game.gameID);
        GameUpdateMessage created = new GameUpdateMessage();
        created.game = game;
        toLobby(created);
        table.start();
    }

    /** A game ends: the lobby sees it finished, its robots and offline players are free, and the others stay at the table until they leave it. */
    void finished(Table table) {
        gameChanged(table);
        for (Member player : table.players) if (player.robot || !player.online() || !table.occupied()) leave(player);
    }

    /** A player leaves a finished table; when no human player is left at it, the game leaves the lobby's list and its watchers go back to the lobby. */
    void leave(Member member) {
        Table table = tableOf(member);
        if (table == null || !table.finished || table.seatOf(member) < 0) return;
        GameIdMessage gone = new GameIdMessage();
        gone.gameID = table.game.gameID;
        club.send(member, gone);
        setStatus(member, ScreenType.CHAT, 0);
        if (table.occupied()) {
            // the game stays on his list while others are still at its table
            GameUpdateMessage still = new GameUpdateMessage();
            still.game = table.game;
            club.send(member, still);
            return;
        }
        toLobby(gone);
        for (Member other : table.everyone()) if (other.user.gameID == gone.gameID) setStatus(other, ScreenType.CHAT, 0);
    }

    // ----- the players' answers -----

    public void CMD(ClientConnection connection, IntValueMessage answer) {
        Table table = tableOf(connection.member);
        if (table != null) table.answer(connection.member, answer.responseID, answer);
    }

    public void CMD(ClientConnection connection, CardValueMessage answer) {
        Table table = tableOf(connection.member);
        if (table != null) table.answer(connection.member, answer.responseID, answer);
    }

    public void CMD(ClientConnection connection, CardArrayMessage answer) {
        Table table = tableOf(connection.member);
        if (table != null) table.answer(connection.member, answer.responseID, answer);
    }

    public void CMD(ClientConnection connection, AnswerMessage answer) {
        Table table = tableOf(connection.member);
        if (table != null) table.confirmed(connection.member, answer.requestID, answer.answer);
    }

    public void CMD(ClientConnection connection, ActionMessage action) {
        Table table = tableOf(connection.member);
        if (table != null && table.seatOf(connection.member) >= 0) table.action(connection.member, action.action, action.param);
    }

    // ----- spectators and judges -----

    public void CMD(ClientConnection connection, SpectatingModeMessage request) {
        Member member = connection.member;
        Table table = tables.get(request.gameID);
        if (member == null || table == null || table.finished || member.user.status != ScreenType.CHAT) return;
        if (table.noSpectators && !member.user.isAdmin) {
            club.say(member, AppConfig.lobbyChatId(), "U partiji " + table.game + " kibicovanje nije dozvoljeno.");
            return;
        }
        GameStateMessage start = new GameStateMessage();
        start.gameInfo = table.game;
        start.players.addAll(Arrays.asList(table.game.players));
        club.send(member, start);
        member.user.spectatingMode = request.spectatingMode;
        table.spectators.add(member);
        setStatus(member, ScreenType.SPECTATE, table.game.gameID);
        if (request.spectatingMode != SpectatingMode.INVISIBLE) table.spectatorsChanged();
        table.replay(member);
    }

    public void CMD(ClientConnection connection, GameNumberMessage quit) {
        Member member = connection.member;
        Table table = tables.get(quit.game);
        if (table == null || !table.spectators.remove(member)) return;
        GameIdAckMessage stop = new GameIdAckMessage();
        stop.gameID = quit.game;
        club.send(member, stop);
        setStatus(member, ScreenType.CHAT, 0);
        table.spectatorsChanged();
    }

    public void CMD(ClientConnection connection, GameIdRequestMessage request) {
        Member member = connection.member;
        Table table = tables.get(request.gameID);
        if (member == null || table == null || table.finished || !(member.user.isAdmin || member.user.isJudge) || table.judge != null) return;
        GameInfoPlayersMessage start = new GameInfoPlayersMessage();
        start.gameInfo = table.game;
        start.players.addAll(Arrays.asList(table.game.players));
        club.send(member, start);
        table.judge = member;
        table.game.judge = member.nick();
        table.game.judgeStatus = 2;
        setStatus(member, ScreenType.JUDGE, table.game.gameID);
        gameChanged(table);
        table.replay(member);
    }

    public void CMD(ClientConnection connection, EmptyQueryMessage finish) {
        Member member = connection.member;
        Table table = tableOf(member);
        if (table == null || table.judge != member) return;
        table.judge = null;
        table.game.judge = null;
        table.game.judgeStatus = 0;
        GameIdOnlyMessage stop = new GameIdOnlyMessage();
        stop.gameID = table.game.gameID;
        club.send(member, stop);
        setStatus(member, ScreenType.CHAT, 0);
        gameChanged(table);
    }

    public void CMD(ClientConnection connection, AddJudgementCommand judgement) {
        Table table = tables.get(judgement.gameID);
        if (table != null && table.judge == connection.member) table.judge(judgement);
    }

    // ----- history and statistics -----

    public void CMD(ClientConnection connection, GameHistoryMessage request) {
        GameListReplyMessage reply = new GameListReplyMessage();
        for (Table table : tables.values()) {
            Game game = table.game;
            List<String> players = Arrays.asList(game.players);
            boolean matches = (request.gameID == 0 || request.gameID == game.gameID)
                    && (!request.unfinished || !table.finished)
                    && (request.fromDate == 0 || game.startTime.getTime() >= request.fromDate)
                    && (request.toDate == 0 || game.startTime.getTime() < request.toDate + 24 * 3600 * 1000L);
            for (String nick : request.players) matches &= nick == null || nick.isEmpty() || players.contains(nick);
            if (matches) reply.games.add(game);
        }
        club.send(connection.member, reply);
    }

    public void CMD(ClientConnection connection, HandShowMessage request) {
        Table table = tables.get(request.gameID);
        if (table == null) return;
        HandInfoMessage reply = new HandInfoMessage();
        reply.gameInfo = table.game;
        reply.handInfos.addAll(table.hands);
        reply.frameType = request.frameType;
        reply.showHandID = request.showHandID;
        club.send(connection.member, reply);
    }

    private void statistics(Member member, String chatId, String args) {
        Table table = tableOf(member, chatId, args);
        if (table == null) {
            club.say(member, chatId, "Partija " + args + " ne postoji.");
            return;
        }
        TournamentTableMessage stats = new TournamentTableMessage();
        stats.gameID = table.game.gameID;
        for (int i = 0; i < 3; i++) stats.igrac[i] = table.game.players[i];
        int hands = table.hands.size();
        stats.addScoreLinePlain("Odigrano ruku", new int[] {hands, hands, hands});
        stats.addScoreLinePlain("Lider", table.led);
        stats.addScoreLineRatio("Prošao kao lider", table.passed, table.led);
        stats.addScoreLinePlain("Pratio", table.followed);
        stats.addEntry("Bule", " " + table.bule[0], " " + table.bule[1], " " + table.bule[2], "");
        int[] points = table.points();
        stats.addEntry("Rezultat", " " + points[0], " " + points[1], " " + points[2], "");
        club.send(member, stats);
    }

    private void dealStatistics(Member member, String chatId, String args) {
        Table table = tableOf(member, chatId, args);
        if (table == null) {
            club.say(member, chatId, "Partija " + args + " ne postoji.");
            return;
        }
        club.say(member, chatId, "Podela u partiji " + Game.formatId(table.game.gameID) + ", deljenja: " + table.deals);
        for (int i = 0; i < 3; i++) club.say(member, chatId, table.game.players[i] + ": asova " + table.aces[i] + ", kraljeva " + table.kings[i]);
    }

    private void gameLog(Member member, String chatId, String args) {
        Table table = tableOf(member, chatId, args);
        if (table == null) club.say(member, chatId, "Partija " + args + " ne postoji.");
        else for (String line : table.log) club.say(member, chatId, line);
    }

    private void end(Member member, String chatId, String args, String how) {
        Table table = tableOf(member, chatId, args);
        if (!(member.user.isAdmin || member.user.isJudge)) club.say(member, chatId, "Samo sudija ili administrator može da završi partiju.");
        else if (table != null && !table.finished) table.finish("Partija je " + how + ".", false);
    }

    private void discard(Member member, String chatId, String args, boolean forbidden) {
        Table table = tableOf(member, chatId, args);
        if (table == null || !member.user.isSuperAdmin) return;
        table.game.noDiscard = forbidden;
        gameChanged(table);
    }
}
