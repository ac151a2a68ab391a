package stub;

import app.log.Payment;
import app.log.PrivateMessage;
import app.log.Transfer;
import app.protocol.ForumMessage;
import app.protocol.GroupListMessage;
import app.protocol.PlayerListMessage;
import app.protocol.TextMessage;
import app.util.AppConfig;
import app.util2.Values;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The club's bookkeeping: memo and admin messages, new members' approval, tokens given
 * between members and payments reported to the admin. No money moves: tokens change
 * hands only by these commands, and a payment counts only when the admin approves it.
 */
class Mailbox {
    private static class Mail {
        PrivateMessage message = new PrivateMessage();
        boolean adminBox;
        final Set<String> deletedBy = new HashSet<>();
    }

    private final Club club;
    private final List<Mail> mails = new ArrayList<>();
    private final List<Transfer> transfers = new ArrayList<>();
    private final List<Payment> payments = new ArrayList<>();
    private final Map<Integer, Integer> paymentStatus = new HashMap<>();
    private int lastId = 0;

    Mailbox(Club club) {
        this.club = club;
        club.commands.put("/poruka", this::send);
        club.commands.put("/pregledporuka", this::list);
        club.commands.put("/procitajporuku", (m, chat, args) -> mail(m, args).ifPresent(mail -> mail.message.status = 1));
        club.commands.put("/obrisiporuku", (m, chat, args) -> mail(m, args).ifPresent(mail -> mail.deletedBy.add(m.nick())));
        club.commands.put("/odobrinick", this::approve);
        club.commands.put("/odbijnick", this::refuse);
        club.commands.put("/poklonizetone", this::give);
        club.commands.put("/zetoni", this::transfers);
        club.commands.put("/stanjezetona", (m, chat, nick) -> {
            Member other = club.find(nick);
            if (other != null && (other == m || m.user.isAdmin)) club.say(m, chat, "Stanje žetona člana " + nick + ": " + other.tokens);
        });
        club.commands.put("/prijaviuplatu", this::report);
        club.commands.put("/pregleduplata", this::payments);
        club.commands.put("/odobriuplatu", this::decide);
    }

    private static boolean superAdmin(Member member) {
        return member.user.isSuperAdmin || member.nick().equals("admin");
    }

    /** A new mail; its receiver hears of it (/novaporuka 1 for memos, 2 for the admin box). */
    void post(String from, String to, String text, boolean adminBox) {
        Mail mail = new Mail();
        mail.adminBox = adminBox;
        mail.message.id = ++lastId;
        mail.message.time = new Timestamp(System.currentTimeMillis());
        mail.message.salje = from;
        mail.message.prima = to;
        mail.message.text = text;
        mails.add(mail);
        for (Member member : club.members.values()) {
            if (adminBox && to.equals("admin") && superAdmin(member)) club.say(member, AppConfig.lobbyChatId(), "/novaporuka 2");
            else if (member.nick().equals(to)) club.say(member, AppConfig.lobbyChatId(), "/novaporuka 1");
        }
    }

    private void send(Member member, String chatId, String args) {
        String[] words = args.split(" ", 2);
        boolean adminBox = words[0].endsWith("*");
        String to = words[0].replace("*", "");
        if (words.length < 2 || words[1].isBlank()) {
            club.say(member, chatId, "Poruka je prazna.");
        } else if (club.find(to) == null && !to.equals("admin")) {
            club.say(member, chatId, "Član " + to + " ne postoji.");
        } else if (adminBox && !superAdmin(member)) {
            club.say(member, chatId, "Samo administrator šalje admin poruke.");
        } else {
            post(adminBox ? "admin" : member.nick(), to, words[1], adminBox);
            club.say(member, chatId, "Poruka je poslata članu " + to + ".");
        }
    }

    private java.util.Optional<Mail> mail(Member member, String args) {
        boolean adminBox = args.endsWith("*");
        int id = Values.parseIntOrDefault(args.replace("*", ""), 0);
        String me = adminBox && superAdmin(member) ? "admin" : member.nick();
        return mails.stream().filter(m -> m.message.id == id && (m.message.prima.equals(me) || m.message.salje.equals(me))).findFirst();
    }

    private void list(Member member, String chatId, String args) {
        String kind = args.split(" ")[0];
        boolean adminBox = kind.endsWith("*");
        if (adminBox && !superAdmin(member)) return;
        boolean received = kind.startsWith("pr");
        String me = adminBox ? "admin" : member.nick();
        GroupListMessage message = new GroupListMessage();
        message.title = (received ? "Primljene" : "Poslate") + (adminBox ? " admin" : "") + " poruke";
        message.vrsta = kind;
        message.isAdmin = adminBox;
        for (Mail mail : mails) {
            boolean mine = received ? mail.message.prima.equals(me) : mail.message.salje.equals(me);
            // a member's received memos hold the admin's messages to him too
            boolean box = mail.adminBox == adminBox || (received && !adminBox && !me.equals("admin"));
            if (!mine || !box || mail.deletedBy.contains(member.nick())) continue;
            message.list.add(copy(mail.message));
            // memos count as read once their receiver has seen them in the list
            if (received && !adminBox) mail.message.status = 1;
        }
        club.send(member, message);
    }

    private static PrivateMessage copy(PrivateMessage message) {
        PrivateMessage copy = new PrivateMessage();
        copy.id = message.id;
        copy.status = message.status;
        copy.time = message.time;
        copy.salje = message.salje;
        copy.prima = message.prima;
        copy.text = message.text;
        return copy;
    }

    private void approve(Member member, String chatId, String nick) {
        Member other = club.find(nick);
        if (other == null || !member.user.isAdmin) return;
        other.user.odobren = true;
        club.changed(other);
        club.say(member, chatId, "Nick " + nick + " je odobren.");
    }

    private void refuse(Member member, String chatId, String nick) {
        Member other = club.find(nick);
        if (other == null || !member.user.isAdmin || other.user.odobren) return;
        if (other.online()) other.connection.send(new TextMessage("Vaša registracija je odbijena."));
        club.members.remove(nick);
        other.user.connected = false;
        club.changed(other);
        club.say(member, chatId, "Nick " + nick + " je odbijen.");
    }

    // ----- tokens -----

    private void transfer(String from, Member to, int value, int valid) {
        Transfer transfer = new Transfer();
        transfer.sender = from;
        transfer.receiver = to.nick();
        transfer.value = value;
        transfer.valid = valid;
        transfer.time = new Timestamp(System.currentTimeMillis());
        transfers.add(transfer);
        if (valid > 0) to.tokens += value;
        to.credits();
        club.changed(to);
    }

    private void give(Member member, String chatId, String args) {
        String[] words = args.split(" ");
        String suffix = words[0].endsWith("*") || words[0].endsWith("#") ? words[0].substring(words[0].length() - 1) : "";
        Member to = club.find(words[0].replace(suffix, ""));
        int value = Values.parseIntOrDefault(words.length > 1 ? words[1] : "", 0);
        if (to == null || value == 0) {
            club.say(member, chatId, "Poklon nije moguć.");
        } else if (!suffix.isEmpty() && !superAdmin(member)) {
            club.say(member, chatId, "Samo administrator poklanja žetone kao admin.");
        } else if (suffix.isEmpty() && (value < 0 || member.tokens < value)) {
            club.say(member, chatId, "Nemate dovoljno žetona.");
        } else {
            if (suffix.isEmpty()) {
                member.tokens -= value;
                member.credits();
                club.changed(member);
            }
            transfer(suffix.isEmpty() ? member.nick() : "admin", to, value, suffix.equals("#") ? 2 : 1);
            club.say(member, chatId, "Članu " + to.nick() + " je poklonjeno " + value + " žetona.");
        }
    }

    private void transfers(Member member, String chatId, String kind) {
        ForumMessage message = new ForumMessage();
        message.title = kind.equals("pr") ? "Primljeni žetoni" : kind.equals("po") ? "Poklonjeni žetoni" : "Svi žetoni";
        for (Transfer transfer : transfers) {
            boolean in = transfer.receiver.equals(member.nick()), out = transfer.sender.equals(member.nick());
            if (kind.equals("pr") ? in : kind.equals("po") ? out : in || out) message.list.add(transfer);
        }
        club.send(member, message);
    }

    // ----- payments -----

    private void report(Member member, String chatId, String args) {
        String[] words = args.split(" ", 3);
        int value = Values.parseIntOrDefault(words[0], 0);
        if (member.user.blockPayment || value <= 0 || words.length < 3) {
            club.say(member, chatId, "Uplata nije prijavljena.");
            return;
        }
        Payment payment = new Payment();
        payment.id = ++lastId;
        payment.vreme = new Timestamp(System.currentTimeMillis());
        payment.clan = member.nick();
        payment.uplata = value;
        payment.komentar = words[1] + " " + words[2];
        payments.add(payment);
        paymentStatus.put(payment.id, 0);
        club.say(member, chatId, "Uplata od " + value + " žetona je prijavljena.");
        for (Member admin : club.members.values()) if (superAdmin(admin)) club.say(admin, AppConfig.lobbyChatId(), "/novaporuka 3");
    }

    private void payments(Member member, String chatId, String status) {
        if (!superAdmin(member)) return;
        int wanted = Values.parseIntOrDefault(status, 0);
        PlayerListMessage message = new PlayerListMessage();
        for (Payment payment : payments) if (paymentStatus.get(payment.id) == wanted) message.list.add(payment);
        club.send(member, message);
    }

    private void decide(Member member, String chatId, String args) {
        String[] words = args.split(" ");
        int id = Values.parseIntOrDefault(words[0], 0);
        Payment payment = payments.stream().filter(p -> p.id == id).findFirst().orElse(null);
        if (!superAdmin(member) || payment == null || paymentStatus.get(id) != 0) return;
        boolean approved = words.length > 1 && words[1].equals("1");
        paymentStatus.put(id, approved ? 2 : -1);
        Member payer = club.find(payment.clan);
        if (payer != null) transfer("admin", payer, payment.uplata, approved ? 2 : -1);
        club.say(member, chatId, "Uplata " + id + (approved ? " je odobrena." : " je odbijena."));
    }
}
