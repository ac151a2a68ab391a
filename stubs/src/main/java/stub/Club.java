package stub;

import app.log.PlayerStats;
import app.log.User;
import app.protocol.AckMessage;
import app.protocol.ChatMessage;
import app.protocol.EmptyReplyMessage;
import app.protocol.GameFlagsMessage;
import app.protocol.GameFlagsUpdateMessage;
import app.protocol.InvisibleMessage;
import app.protocol.LoginMessage;
import app.protocol.MemberEntry;
import app.protocol.MemberListMessage;
import app.protocol.MemberUpdateMessage;
import app.protocol.NoteMessage;
import app.protocol.SoundMessage;
import app.protocol.StatsListMessage;
import app.protocol.TextMessage;
import app.protocol.commands.Command;
import app.util.AppConfig;
import app.util.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Properties;

import naga.NIOService;

/** The club as the stand-in keeps it for one run: members, the lobby, chats, and the answers to the clients. */
class Club {
    /** A slash command that a member gives in a chat. */
    interface Slash {
        void run(Member member, String chatId, String args);
    }

    final NIOService service;
    final Properties settings;
    final Map<String, Member> members = new LinkedHashMap<>();
    final Map<String, Slash> commands = new HashMap<>();
    final Tables tables;
    final Mailbox mailbox;
    final Competitions competitions;
    final List<Table> finishedGames = new ArrayList<>();
    private final List<app.log.ChatMessage> lobby = new ArrayList<>();
    private final PriorityQueue<Object[]> tasks = new PriorityQueue<>(Comparator.comparingLong(task -> (Long) task[0]));

    Club(Properties settings) throws IOException {
        this.service = new NIOService();
        this.settings = settings;
        Member admin = new Member(settings.getProperty("admin.nick"), User.sha256Hex(settings.getProperty("admin.password")));
        admin.user.isAdmin = admin.user.isSuperAdmin = admin.user.odobren = admin.user.hasRank = true;
        members.put(admin.nick(), admin);
        for (String nick : settings.getProperty("robots").split(",")) {
            Member robot = new Member(nick.trim(), null);
            robot.robot = robot.user.connected = robot.user.odobren = robot.user.hasRank = true;
            members.put(robot.nick(), robot);
        }
        tables = new Tables(this);
        new Forum(this);
        mailbox = new Mailbox(this);
        competitions = new Competitions(this);
        commands.put("/setmemberprop", this::setMemberProperty);
        commands.put("/notes", this::notes);
        commands.put("/ping", this::ping);
        commands.put("/direktnaporuka", this::directMessage);
        commands.put("/statistika", this::statistics);
        commands.put("/omeni", (m, chat, text) -> {
            m.user.aboutMe = text;
            changed(m);
        });
        commands.put("/promenipol", (m, chat, value) -> m.user.female = value.equals("1"));
        commands.put("/promenisifru", this::password);
        commands.put("/zabranipozivsudije", (m, chat, nick) -> flag(m, nick, u -> u.cannotCallJudge = true));
        commands.put("/dozvolipozivsudije", (m, chat, nick) -> flag(m, nick, u -> u.cannotCallJudge = false));
        commands.put("/banjavni", (m, chat, nick) -> flag(m, nick, u -> u.banJavni = 1));
        commands.put("/skinibanjavni", (m, chat, nick) -> flag(m, nick, u -> u.banJavni = 0));
        commands.put("/zabraniuplate", (m, chat, nick) -> flag(m, nick, u -> u.blockPayment = true));
        commands.put("/dozvoliuplate", (m, chat, nick) -> flag(m, nick, u -> u.blockPayment = false));
        commands.put("/banlist", (m, chat, args) -> {
            if (m.user.isAdmin) say(m, chat, "Banovani sa javnog četa: " + String.join(", ", members.values().stream().filter(o -> o.user.banJavni > 0).map(Member::nick).toArray(String[]::new)));
        });
        commands.put("/ip", (m, chat, nick) -> about(m, chat, nick, o -> "IP člana " + nick + ": " + (o.online() ? o.connection.getIp() : "nije u klubu")));
        commands.put("/logini", (m, chat, nick) -> about(m, chat, nick, o -> "Član " + nick + " je ušao u klub " + o.logins + " puta."));
        commands.put("/duplinikovi", (m, chat, nick) -> about(m, chat, nick, o -> "Isti računar kao " + nick + ": " + String.join(", ",
                members.values().stream().filter(x -> x != o && x.computer != null && x.computer.equals(o.computer)).map(Member::nick).toArray(String[]::new))));
    }

    /** The heartbeat of the members' connections, and the tasks that are due. */
    void tick() {
        for (Member member : members.values()) if (member.online()) member.connection.tick();
        while (!tasks.isEmpty() && (Long) tasks.peek()[0] <= System.currentTimeMillis()) ((Runnable) tasks.poll()[1]).run();
    }

    /** Runs a task on the network thread after the given delay. */
    void schedule(Runnable task, long delay) {
        tasks.add(new Object[] {System.currentTimeMillis() + delay, task});
    }

    // ----- sending -----

    void send(Member member, Command command) {
        if (member.online()) member.connection.send(command);
    }

    /** A text of the club to a member, in the given chat. */
    void say(Member member, String chatId, String text) {
        ChatMessage message = new ChatMessage();
        message.chatID = chatId;
        message.text = text;
        send(member, message);
    }

    /** Tells every member in the club how a member stands now. */
    void changed(Member member) {
        MemberUpdateMessage update = new MemberUpdateMessage();
        update.member = member.user;
        for (Member other : members.values()) if (other.user.connected) send(other, update);
    }

    Member find(String nick) {
        return members.get(nick);
    }

    // ----- coming in and leaving -----

    void connected(ClientConnection connection) {
        connection.send(new EmptyReplyMessage());
    }

    void left(ClientConnection connection) {
        Member member = connection.member;
        if (member != null && member.connection == connection) {
            member.connection = null;
            member.user.connected = false;
            changed(member);
            tables.leave(member);
        }
    }

    private void refuse(ClientConnection connection, String reason) {
        connection.send(new TextMessage(reason));
        connection.disconnectAfterWrite();
    }

    public void CMD(ClientConnection connection, LoginMessage login) {
        Member member = find(login.nick);
        if (member != null && member.robot) {
            refuse(connection, "Nadimak " + login.nick + " je zauzet!");
            return;
        }
        if (login.isRegistering) {
            if (member != null) {
                refuse(connection, "Nadimak " + login.nick + " je već zauzet!");
                return;
            }
            member = new Member(login.nick, login.passwordHash);
            members.put(member.nick(), member);
            mailbox.post("admin", "admin", "Registrovan je novi član: " + member.nick() + ".", true);
        } else if (member == null || !member.passwordHash.equals(login.passwordHash)) {
            refuse(connection, "Pogrešno ime ili šifra!");
            return;
        }
        if (member.online()) refuse(member.connection, "Ušli ste u klub sa drugog računara.");
        member.connection = connection;
        member.computer = login.computerSerial;
        member.logins++;
        connection.member = member;
        MemberEntry entry = new MemberEntry();
        entry.memberInfo = member.user;
        connection.send(entry);
    }

    public void CMD(ClientConnection connection, InvisibleMessage ready) {
        Member member = connection.member;
        if (member == null) return;
        member.user.invisible = ready.invisible;
        member.user.connected = true;
        member.credits();
        MemberListMessage list = new MemberListMessage();
        list.members = members.values().stream().filter(other -> other.shownTo(member)).map(other -> other.user).toArray(User[]::new);
        send(member, list);
        send(member, tables.list());
        send(member, status(member));
        String club = AppConfig.lobbyChatId();
        say(member, club, "/ulazi_u_klub");
        say(member, club, "/propvalue friends " + member.friends);
        say(member, club, "/propvalue ignored " + member.ignored);
        StatsListMessage history = new StatsListMessage();
        history.list.addAll(lobby);
        send(member, history);
        member.notes.forEach((nick, text) -> send(member, note(nick, text)));
        say(member, club, competitions.archiveList());
        say(member, club, "/naslov " + settings.getProperty("title"));
        say(member, club, "/naslovdole " + settings.getProperty("footer"));
        say(member, club, "/usao_u_klub");
        if (member.firstLogin) say(member, club, "/prviulaz");
        member.firstLogin = false;
        changed(member);
    }

    public void CMD(ClientConnection connection, AckMessage exit) {
        left(connection);
        connection.disconnectAfterWrite();
    }

    // ----- presence -----

    private GameFlagsMessage status(Member member) {
        GameFlagsMessage status = new GameFlagsMessage();
        status.pausing = member.user.pausing;
        status.invisible = member.user.invisible;
        status.privateGame = member.user.privateGame;
        return status;
    }

    public void CMD(ClientConnection connection, GameFlagsUpdateMessage request) {
        Member member = connection.member;
        if (member == null) return;
        member.user.pausing = request.pausing;
        member.user.invisible = request.invisible;
        member.user.privateGame = request.privateGame;
        send(member, status(member));
        changed(member);
    }

    // ----- chat -----

    public void CMD(ClientConnection connection, ChatMessage chat) {
        Member member = connection.member;
        if (member == null) return;
        String text = chat.text.trim();
        if (text.startsWith("/")) {
            int space = text.indexOf(' ');
            Slash command = commands.get(space < 0 ? text : text.substring(0, space));
            if (command != null) command.run(member, chat.chatID, space < 0 ? "" : text.substring(space + 1).trim());
            else say(member, chat.chatID, "Nepoznata komanda: " + text);
            return;
        }
        ChatMessage message = new ChatMessage();
        message.sender = member.nick();
        message.text = chat.text;
        if (chat.isBroadcastChat() && member.user.banJavni > 0) {
            say(member, chat.chatID, "Zabranjeno vam je pisanje na javnom četu.");
        } else if (chat.isBroadcastChat()) {
            message.chatID = chat.chatID;
            app.log.ChatMessage line = new app.log.ChatMessage();
            line.chatID = chat.chatID;
            line.sender = member.nick();
            line.text = chat.text;
            lobby.add(line);
            if (lobby.size() > 50) lobby.remove(0);
            for (Member other : members.values()) if (other != member && other.user.connected) send(other, message);
        } else if (chat.isMultiRecipient()) {
            // a group chat: "<creator>-<n>:<nick>,<nick>..."; everyone in it but the sender
            message.chatID = chat.chatID;
            String group = chat.chatID.substring(chat.chatID.indexOf(':') + 1) + "," + chat.chatID.substring(0, Math.max(0, chat.chatID.lastIndexOf('-')));
            for (String nick : group.split(",")) {
                Member other = find(nick);
                if (other != null && other != member) send(other, message);
            }
        } else if (chat.isSystemChat()) {
            // a game's chat, to everyone at its table
            message.chatID = chat.chatID;
            Table table = tables.tables.get(AppConfig.decodeTag(chat.chatID));
            if (table != null) for (Member other : table.everyone()) if (other != member) send(other, message);
        } else {
            // a private chat: the other member's chat is named after the sender
            message.chatID = member.nick();
            Member other = find(chat.chatID);
            if (other != null) send(other, message);
        }
    }

    public void CMD(ClientConnection connection, SoundMessage sound) {
        Member member = connection.member;
        Member target = member == null ? null : find(sound.sender);
        if (target == null) return;
        SoundMessage signal = new SoundMessage();
        signal.sender = member.nick();
        signal.text = sound.text;
        signal.sound = sound.sound;
        send(target, signal);
    }

    // ----- slash commands of a member -----

    private void setMemberProperty(Member member, String chatId, String args) {
        String[] words = args.split(" ", 2);
        String value = words.length > 1 ? words[1] : "";
        if (words[0].equals("friends")) member.friends = value;
        if (words[0].equals("ignored")) member.ignored = value;
    }

    private NoteMessage note(String nick, String text) {
        NoteMessage note = new NoteMessage();
        note.nick = nick;
        note.notes = text;
        return note;
    }

    private void notes(Member member, String chatId, String args) {
        String[] words = args.split(" ", 2);
        String text = words.length > 1 ? words[1] : "";
        member.notes.put(words[0], text);
        send(member, note(words[0], text));
    }

    private void ping(Member member, String chatId, String nick) {
        Member other = find(nick);
        if (other == null || !other.online()) say(member, chatId, "Član " + nick + " nije u klubu.");
        else say(member, chatId, "Ping člana " + nick + ": " + other.connection.getAveragePing() + " ms");
    }

    /** A flag of a member that an admin sets. */
    private void flag(Member admin, String nick, java.util.function.Consumer<User> change) {
        Member member = find(nick);
        if (member == null || !(admin.user.isAdmin || admin.user.isModerator)) return;
        change.accept(member.user);
        changed(member);
    }

    /** A fact about a member, for an admin. */
    private void about(Member admin, String chatId, String nick, java.util.function.Function<Member, String> fact) {
        Member member = find(nick);
        if (member != null && admin.user.isAdmin) say(admin, chatId, fact.apply(member));
    }

    private void password(Member member, String chatId, String args) {
        String[] words = args.split(" ");
        Member target = words.length > 1 && member.user.isAdmin ? find(words[0]) : member;
        if (target == null || words[words.length - 1].isEmpty()) return;
        target.passwordHash = User.sha256Hex(words[words.length - 1]);
        say(member, chatId, "Šifra člana " + target.nick() + " je promenjena.");
    }

    private void statistics(Member member, String chatId, String nick) {
        Member other = find(nick);
        if (other == null) {
            say(member, chatId, "Član " + nick + " ne postoji.");
            return;
        }
        PlayerStats s = other.stats;
        say(member, chatId, "Statistika člana " + nick + ": započetih partija " + s.partijeZapocete + ", završenih " + s.partijeZavrsene
                + ", rejting " + CommonUtils.numberFormat.format(s.rating) + ", odigranih ruku " + s.rukeOdigrano + ", kao lider " + s.rukeLider
                + " (prošao " + s.rukeLiderUspesno + ")");
    }

    private void directMessage(Member member, String chatId, String args) {
        String[] words = args.split(" ", 2);
        Member other = find(words[0]);
        if (!member.user.isAdmin) say(member, chatId, "Samo administrator šalje direktne poruke.");
        else if (other == null || !other.online()) say(member, chatId, "Član " + words[0] + " nije u klubu.");
        else say(other, AppConfig.lobbyChatId(), "/direktnaporuka " + (words.length > 1 ? words[1] : ""));
    }
}
