package stub;

import app.log.ForumGroup;
import app.log.ForumPost;
import app.log.ForumThread;
import app.log.ThreadReference;
import app.protocol.ArchiveMessage;
import app.protocol.GroupThreadsMessage;
import app.protocol.ThreadMessage;
import app.util2.Values;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The club's forum: groups from the settings, the topics and comments that members post. */
class Forum {
    private static class Topic {
        int id, group;
        String title, author;
        boolean hidden, closed, archived;
        final List<ForumPost> comments = new ArrayList<>();
    }

    private final Club club;
    private final List<ForumGroup> groups = new ArrayList<>();
    private final Map<Integer, Topic> topics = new LinkedHashMap<>();
    private final Set<Integer> hiddenComments = new HashSet<>();
    private final Set<String> banned = new HashSet<>();
    private int lastId = 0;

    Forum(Club club) {
        this.club = club;
        for (String group : club.settings.getProperty("forum.groups").split("\\|")) {
            ForumGroup g = new ForumGroup();
            g.groupID = groups.size() + 1;
            g.title = group.split(":", 2)[0];
            g.description = group.contains(":") ? group.split(":", 2)[1] : "";
            groups.add(g);
        }
        club.commands.put("/forum", this::forum);
        club.commands.put("/prikazikomentar", (m, chat, args) -> moderate(m, () -> hiddenComments.remove(Values.parseIntOrDefault(args, 0))));
        club.commands.put("/sakrijkomentar", (m, chat, args) -> moderate(m, () -> hiddenComments.add(Values.parseIntOrDefault(args, 0))));
        club.commands.put("/banforum", (m, chat, args) -> moderate(m, () -> banned.add(args)));
        club.commands.put("/skinibanforum", (m, chat, args) -> moderate(m, () -> banned.remove(args)));
    }

    private static boolean admin(Member member) {
        return member.user.isAdmin || member.user.isModerator;
    }

    private void moderate(Member member, Runnable change) {
        if (admin(member)) change.run();
    }

    private boolean shown(Topic topic, Member member, boolean archive) {
        return topic.archived == archive && (!topic.hidden || admin(member));
    }

    /** A comment as the member sees it: images only as a mark, unless whole; hidden ones marked for the admins. */
    private ForumPost view(ForumPost post, Member member, boolean whole) {
        ForumPost copy = new ForumPost();
        copy.id = post.id;
        copy.timestamp = post.timestamp;
        copy.member = (hiddenComments.contains(post.id) ? "!" : "") + post.member;
        copy.banForum = banned.contains(post.member) ? 1 : 0;
        copy.text = whole ? post.text : post.text.replaceAll("\\{G[0-9A-Fa-f]+\\}", "{G?}");
        return copy;
    }

    private void forum(Member member, String chatId, String args) {
        String[] words = args.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        String[] p = rest.split(" ");
        int first = Values.parseIntOrDefault(p[0], 0);
        Topic topic = topics.get(first);
        switch (words[0]) {
        case "otvori":
            open(member, first == 1);
            break;
        case "grupa":
            group(member, first, p.length > 1 && p[1].equals("1"));
            break;
        case "tema":
            if (topic != null && (!topic.hidden || admin(member))) thread(member, topic);
            break;
        case "komentar":
            for (Topic t : topics.values()) for (ForumPost post : t.comments) if (post.id == Values.parseIntOrDefault(p.length > 1 ? p[1] : "", 0)) single(member, t, view(post, member, true), false);
            break;
        case "novatema":
            newTopic(member, first, p.length > 1 && p[1].equals("1"), rest.split(" ", 3).length > 2 ? rest.split(" ", 3)[2] : "");
            break;
        case "novkomentar":
            comment(member, topic, rest.split(" ", 2).length > 1 ? rest.split(" ", 2)[1] : "");
            break;
        case "obrisikomentar":
            if (admin(member)) for (Topic t : topics.values()) t.comments.removeIf(post -> post.id == first);
            break;
        default:
            if (topic == null || !member.user.isAdmin) return;
            boolean archive = topic.archived;
            switch (words[0]) {
            case "premestitemu": topic.group = Values.parseIntOrDefault(p.length > 1 ? p[1] : "", topic.group); break;
            case "prikazitemu": topic.hidden = false; break;
            case "sakrijtemu": topic.hidden = true; break;
            case "zatvoritemu": topic.closed = true; break;
            case "arhivirajtemu": topic.archived = true; break;
            case "vratitemu": topic.archived = false; break;
            case "obrisitemu": topics.remove(topic.id); break;
            default: return;
            }
            group(member, topic.group, archive);
        }
    }

    private void open(Member member, boolean archive) {
        ArchiveMessage message = new ArchiveMessage();
        message.archive = archive;
        message.lastCommentID = member.forumSeen;
        for (ForumGroup group : groups) {
            ForumGroup g = new ForumGroup();
            g.groupID = group.groupID;
            g.title = group.title;
            g.description = group.description;
            g.threadsCount = (int) topics.values().stream().filter(t -> t.group == g.groupID && shown(t, member, archive)).count();
            message.groupsInfo.add(g);
        }
        for (Topic topic : topics.values()) {
            if (!shown(topic, member, archive)) continue;
            ThreadReference reference = new ThreadReference();
            reference.groupID = topic.group;
            reference.threadID = topic.id;
            reference.lastCommentID = lastComment(topic);
            message.threadsInfo.add(reference);
        }
        club.send(member, message);
    }

    private static int lastComment(Topic topic) {
        return topic.comments.isEmpty() ? 0 : topic.comments.get(topic.comments.size() - 1).id;
    }

    private void group(Member member, int groupId, boolean archive) {
        GroupThreadsMessage message = new GroupThreadsMessage();
        message.grupaID = groupId;
        for (ForumGroup group : groups) if (group.groupID == groupId) message.nazivGrupe = group.title;
        for (Topic topic : topics.values()) {
            if (topic.group != groupId || !shown(topic, member, archive)) continue;
            ForumThread thread = new ForumThread();
            thread.id = topic.id;
            thread.title = topic.title;
            thread.autor = (topic.hidden ? "!" : "") + topic.author;
            thread.commentsCount = topic.comments.size();
            thread.lastCommentID = lastComment(topic);
            message.threads.add(thread);
        }
        club.send(member, message);
    }

    /** A topic's comments, in chunks of twenty. */
    private void thread(Member member, Topic topic) {
        List<ForumPost> visible = new ArrayList<>();
        for (ForumPost post : topic.comments) if (!hiddenComments.contains(post.id) || admin(member)) visible.add(view(post, member, false));
        int chunks = Math.max(1, (visible.size() + 19) / 20);
        for (int i = 0; i < chunks; i++) {
            ThreadMessage message = new ThreadMessage();
            message.temaID = topic.id;
            message.nazivTeme = topic.title;
            message.continuation = i > 0;
            message.finalization = i == chunks - 1;
            message.komentari.addAll(visible.subList(i * 20, Math.min(visible.size(), i * 20 + 20)));
            club.send(member, message);
        }
        member.forumSeen = Math.max(member.forumSeen, lastComment(topic));
    }

    private void single(Member member, Topic topic, ForumPost post, boolean isNew) {
        ThreadMessage message = new ThreadMessage();
        message.temaID = topic.id;
        message.nazivTeme = topic.title;
        message.singleComment = true;
        message.newComments = isNew;
        message.komentari.add(post);
        club.send(member, message);
    }

    private void newTopic(Member member, int group, boolean archive, String titleAndText) {
        int tick = titleAndText.indexOf('`');
        if (tick <= 0) return;
        Topic topic = new Topic();
        topic.id = ++lastId;
        topic.group = group;
        topic.archived = archive;
        topic.title = titleAndText.substring(0, tick);
        topic.author = member.nick();
        topics.put(topic.id, topic);
        comment(member, topic, titleAndText.substring(tick + 1));
        group(member, group, archive);
    }

    private void comment(Member member, Topic topic, String text) {
        if (topic == null || text.isEmpty()) return;
        if (banned.contains(member.nick())) {
            club.say(member, app.util.AppConfig.lobbyChatId(), "Zabranjeno vam je pisanje na forumu.");
            return;
        }
        if (topic.closed) {
            club.say(member, app.util.AppConfig.lobbyChatId(), "Tema " + topic.title + " je zatvorena.");
            return;
        }
        ForumPost post = new ForumPost();
        post.id = ++lastId;
        post.member = member.nick();
        post.timestamp = new Timestamp(System.currentTimeMillis());
        post.text = text;
        topic.comments.add(post);
        for (Member other : club.members.values()) if (other.online()) single(other, topic, view(post, other, true), true);
    }
}
