package stub;

import app.log.PlayerScore;
import app.log.PlayerStats;
import app.log.Rivalry;
import app.log.RoundResult;
import app.log.TeamStanding;
import app.protocol.CompetitionMessage;
import app.protocol.IdListMessage;
import app.protocol.IdMessage;
import app.protocol.LeagueIdMessage;
import app.protocol.LeagueTableMessage;
import app.protocol.PairNicksMessage;
import app.protocol.PlayerStatsMessage;
import app.protocol.TitleListMessage;
import app.protocol.TournamentListMessage;
import app.util.AppConfig;
import app.util.CommonUtils;
import app.util2.Values;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The league, the rankings and duels, all from the games finished in this run, and the tournaments. */
class Competitions {
    /** A team, or a player of the individual tournament. */
    private static class Entry {
        String name, captain;
        final List<String> members = new ArrayList<>();
        final List<String> substitutes = new ArrayList<>();
        final double[] rounds = new double[5];
        int number, points;
    }

    private static class Tournament {
        int id, rounds, teamSize;
        char type;
        boolean registering = true, closed;
        int round = 0;
        final List<String> dates = new ArrayList<>();
        final List<Entry> entries = new ArrayList<>();
        final List<RoundResult> games = new ArrayList<>();

        String name() {
            return (type == 'e' ? "E" : "P") + id;
        }
    }

    private final Club club;
    private final Map<Integer, Map<String, Integer>> leaguePlaces = new HashMap<>();
    private final Map<Integer, Tournament> tournaments = new LinkedHashMap<>();
    private int lastId = 0;

    Competitions(Club club) {
        this.club = club;
        club.commands.put("/ligamesto", this::leaguePlace);
        club.commands.put("/takmicenje", this::tournament);
        club.commands.put("/takmpregled", this::view);
    }

    /** A month as yyyymm. */
    private static int month(java.util.Date time) {
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        return c.get(Calendar.YEAR) * 100 + c.get(Calendar.MONTH) + 1;
    }

    // ----- league -----

    public void CMD(ClientConnection connection, LeagueIdMessage request) {
        int month = request.leagueID != 0 ? request.leagueID : month(new java.util.Date());
        Map<String, int[]> rows = new LinkedHashMap<>();
        for (Table table : club.finishedGames) {
            if (month(table.game.endTime) != month || table.game.tournamentType != '\0') continue; // only league games count
            for (int i = 0; i < 3; i++) {
                int[] row = rows.computeIfAbsent(table.game.players[i], nick -> new int[2]);
                row[0] += table.game.points[i];
                row[1]++;
            }
        }
        Map<String, Integer> places = leaguePlaces.getOrDefault(month, new HashMap<>());
        LeagueTableMessage table = new LeagueTableMessage();
        table.leagueID = request.leagueID;
        table.table = rows.entrySet().stream().sorted((a, b) -> b.getValue()[0] - a.getValue()[0]).map(row -> new String[] {
            " " + row.getKey() + (places.containsKey(row.getKey()) ? " (" + places.get(row.getKey()) + ")" : ""),
            " " + row.getValue()[0], " " + row.getValue()[1], " " + CommonUtils.numberFormat.format(row.getValue()[0] / (double) row.getValue()[1])
        }).toArray(String[][]::new);
        club.send(connection.member, table);
    }

    private void leaguePlace(Member member, String chatId, String args) {
        String[] words = args.split(" ");
        if (!member.user.isSuperAdmin || words.length < 3) return;
        leaguePlaces.computeIfAbsent(Values.parseIntOrDefault(words[0], 0), m -> new HashMap<>()).put(words[1].split(" \\(")[0], Values.parseIntOrDefault(words[2], 0));
    }

    // ----- rankings and duels -----

    public void CMD(ClientConnection connection, IdMessage request) {
        IdListMessage list = new IdListMessage();
        list.id = request.id;
        for (Member member : club.members.values()) {
            PlayerStats s = member.stats;
            if (s.partijeZapocete == 0) continue;
            double quotient = s.partijeZavrsene > 0 ? s.rating / s.partijeZavrsene : 0;
            double first = member.places[0], second = member.places[1], third = member.places[2];
            s.rating2K = quotient * (first * 1.5 + second * 0.5) / Math.max(1, third * 1.5 + second * 0.5);
            list.list.add(s);
        }
        club.send(connection.member, list);
    }

    public void CMD(ClientConnection connection, PairNicksMessage request) {
        PlayerStatsMessage duels = new PlayerStatsMessage();
        duels.nick1 = request.nick1;
        duels.nick2 = request.nick2;
        Map<String, Rivalry> rivals = new LinkedHashMap<>();
        for (Table table : club.finishedGames) {
            List<String> players = Arrays.asList(table.game.players);
            int me = players.indexOf(request.nick1);
            if (me < 0) continue;
            for (int i = 0; i < 3; i++) {
                String nick = table.game.players[i];
                if (i == me || !(request.nick2.isEmpty() || request.nick2.equals(nick))) continue;
                Rivalry rivalry = rivals.computeIfAbsent(nick, n -> new Rivalry());
                rivalry.nick = nick;
                if (table.game.points[me] > table.game.points[i]) rivalry.better++;
                if (table.game.points[me] < table.game.points[i]) rivalry.worse++;
                rivalry.lastPlayed = table.game.endTime;
            }
        }
        duels.stats.addAll(rivals.values());
        club.send(connection.member, duels);
    }

    // ----- tournaments -----

    /** The tournament of a type that runs, or an archived one named E<id> or P<id>. */
    private Tournament find(String key) {
        if (key.length() > 1) return tournaments.get(Values.parseIntOrDefault(key.substring(1), 0));
        Tournament found = null;
        for (Tournament t : tournaments.values()) if (t.type == key.charAt(0) && !t.closed) found = t;
        return found;
    }

    private Entry entryOf(Tournament tournament, String nick) {
        for (Entry entry : tournament.entries) if (entry.members.contains(nick) || entry.substitutes.contains(nick)) return entry;
        return null;
    }

    /** The tournament indexes of the members: a group of three entries in each round, one place each. */
    private void index(Tournament tournament) {
        for (int i = 0; i < tournament.entries.size(); i++) {
            Entry entry = tournament.entries.get(i);
            entry.number = i + 1;
            for (String nick : entry.members) setIndex(tournament, nick, tournament.closed ? 0 : i + 1);
            for (String nick : entry.substitutes) setIndex(tournament, nick, tournament.closed ? 0 : i + 1);
        }
    }

    private void setIndex(Tournament tournament, String nick, int index) {
        Member member = club.find(nick);
        if (member == null) return;
        if (tournament.type == 'e') member.user.teamTournamentIndex = index;
        else member.user.individualTournamentIndex = index;
        club.changed(member);
    }

    private void tournament(Member member, String chatId, String args) {
        String[] words = args.split(" ");
        if (words.length < 2) return;
        char type = words[0].charAt(0);
        Tournament t = find(words[0]);
        boolean admin = member.user.isSuperAdmin;
        String reply;
        switch (words[1]) {
        case "otvori":
            if (!admin) return;
            if (t != null) {
                reply = "Takmičenje " + t.name() + " je već otvoreno.";
                break;
            }
            t = new Tournament();
            t.id = ++lastId;
            t.type = type;
            int at = 2;
            if (type == 'e') t.teamSize = Values.parseIntOrDefault(words[at++], 3);
            t.rounds = Math.min(5, Values.parseIntOrDefault(words.length > at ? words[at++] : "", 1));
            t.dates.addAll(Arrays.asList(words).subList(Math.min(at, words.length), words.length));
            tournaments.put(t.id, t);
            reply = "Otvoreno je takmičenje " + t.name() + " sa " + t.rounds + " kola.";
            break;
        case "prijava":
            if (t == null || !t.registering) {
                reply = "Prijave nisu otvorene.";
            } else if (entryOf(t, member.nick()) != null) {
                reply = "Već ste prijavljeni.";
            } else {
                Entry entry = new Entry();
                entry.captain = member.nick();
                entry.members.add(member.nick());
                entry.name = type == 'e' && words.length > 2 ? words[2] : member.nick();
                if (type == 'e') for (int i = 3; i < words.length; i++) for (String nick : words[i].split(",")) if (!nick.isEmpty()) entry.members.add(nick);
                t.entries.add(entry);
                reply = "Prijava za " + entry.name + " je primljena.";
            }
            break;
        case "zamena":
            Entry team = t == null ? null : entryOf(t, member.nick());
            if (team == null || words.length < 3) {
                reply = "Niste u ekipi ovog takmičenja.";
            } else {
                String out = words.length > 3 ? words[2] : member.nick();
                team.members.remove(out);
                team.substitutes.add(words[words.length - 1]);
                index(t);
                reply = "Član " + words[words.length - 1] + " je zamena za " + out + ".";
            }
            break;
        case "pocni":
        case "sortiraj":
        case "zatvori":
            if (!admin || t == null) return;
            if (words[1].equals("pocni")) t.registering = false;
            if (words[1].equals("sortiraj")) {
                t.entries.sort(Comparator.comparingDouble((Entry e) -> -total(e)));
                t.round = Math.min(t.rounds - 1, t.round + 1);
            }
            if (words[1].equals("zatvori")) t.closed = true;
            index(t);
            reply = "Takmičenje " + t.name() + ": " + (t.closed ? "zatvoreno." : t.registering ? "prijave su otvorene." : "kolo " + (t.round + 1) + ".");
            if (t.closed) for (Member m : club.members.values()) if (m.online()) club.say(m, AppConfig.lobbyChatId(), archiveList());
            break;
        case "status":
            reply = t == null ? "Nema takmičenja." : "Takmičenje " + t.name() + ": " + t.entries.size() + " prijava, kolo " + (t.round + 1) + " od " + t.rounds
                    + (t.registering ? ", prijave su otvorene." : ".");
            break;
        case "izbaci":
        case "dodajpoene":
            if (!admin || t == null || words.length < 3) return;
            int id = Values.parseIntOrDefault(words[2], 0) / 1000000;
            Entry entry = t.entries.stream().filter(e -> e.number == (id == 0 ? Values.parseIntOrDefault(words[2], 0) : id)).findFirst().orElse(null);
            if (entry == null) return;
            if (words[1].equals("izbaci")) {
                t.entries.remove(entry);
                for (String nick : entry.members) setIndex(t, nick, 0);
                index(t);
            } else {
                entry.rounds[t.round] += Values.parseIntOrDefault(words.length > 3 ? words[3] : "", 0);
            }
            reply = "Urađeno.";
            break;
        default:
            return;
        }
        club.say(member, chatId, reply);
    }

    private static double total(Entry entry) {
        double sum = 0;
        for (double points : entry.rounds) sum += points;
        return sum;
    }

    /** The tournaments of the archive, as the client lists them. */
    String archiveList() {
        String list = "/spisaktakmicenja";
        for (Tournament t : tournaments.values()) if (t.closed) list += " " + t.name() + " " + t.id;
        return list;
    }

    /** A finished game of a tournament: its players' points go to their entries in the round that runs. */
    void finished(Table table) {
        Tournament t = find("" + table.game.tournamentType);
        if (t == null || t.registering) return;
        RoundResult result = new RoundResult();
        result.kolo = t.round + 1;
        result.partija_id = table.game.gameID;
        for (int i = 0; i < 3; i++) {
            Entry entry = entryOf(t, table.game.players[i]);
            result.nick[i] = table.game.players[i];
            result.bodoviPartije[i] = table.game.points[i];
            result.bodovi[i] = table.game.points[i] / 100.0;
            if (entry != null) {
                entry.rounds[t.round] += result.bodovi[i];
                entry.points += table.game.points[i];
            }
        }
        t.games.add(result);
    }

    private void view(Member member, String chatId, String args) {
        String[] words = args.split(" ");
        Tournament t = find(words[0]);
        if (t == null || words.length < 2) {
            club.say(member, chatId, "Takmičenje " + words[0] + " ne postoji.");
            return;
        }
        String title = (t.type == 'e' ? "Ekipno" : "Pojedinačno") + " takmičenje " + t.name();
        if (words[1].equals("ekipe")) {
            CompetitionMessage list = new CompetitionMessage();
            list.title = title;
            for (Entry entry : t.entries) {
                TeamStanding standing = new TeamStanding();
                standing.ime = entry.name;
                standing.kapiten = entry.captain;
                standing.clanovi = String.join(", ", entry.members);
                standing.bodovi = total(entry);
                standing.redniBroj = entry.number;
                list.list.add(standing);
            }
            club.send(member, list);
        } else if (words[1].equals("igraci")) {
            Entry only = words.length < 3 ? null : words[2].equals("mojaekipa") ? entryOf(t, member.nick()) : t.entries.stream()
                    .filter(e -> e.number == Values.parseIntOrDefault(words[2], 0)).findFirst().orElse(null);
            TournamentListMessage list = new TournamentListMessage();
            list.title = title + (only != null ? " - " + only.name : "");
            list.tournamentType = t.type;
            for (Entry entry : t.entries) {
                if (words.length > 2 && entry != only) continue;
                List<String> players = new ArrayList<>(entry.members);
                players.addAll(entry.substitutes);
                for (int i = 0; i < players.size(); i++) {
                    PlayerScore score = new PlayerScore();
                    score.nick = players.get(i);
                    score.bodovi = total(entry);
                    score.poeni = entry.points;
                    for (int r = 0; r < t.rounds; r++) {
                        score.bodoviKolo[r] = entry.rounds[r];
                        score.status[r] = (byte) (r < t.round ? 1 : r == t.round ? 2 : 0);
                    }
                    score.redniBroj_brojIgraca = entry.number * 1000000 + i + 1 + (i >= entry.members.size() ? 10000 : 0);
                    list.list.add(score);
                }
            }
            club.send(member, list);
        } else {
            TitleListMessage list = new TitleListMessage();
            list.title = title + " - partije";
            list.list.addAll(t.games);
            club.send(member, list);
        }
    }
}
