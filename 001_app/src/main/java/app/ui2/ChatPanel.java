/*
 * Shows a thread's forum posts in a read-only styled text pane and fills in their images one post
 * at a time. reloadMessages rebuilds the pane from messages. It renders each post through
 * appendMessage and queues in pendingComments every post whose text holds the "{G?" marker.
 * requestNextComment sends a server command for the head of that queue. Each loadImage call puts
 * the decoded image over that post's "{slika:id}" placeholder and then requests the next post, so
 * the queue drains one post per call. Admins and moderators also get a right-click menu of
 * moderation commands, built from the link under the mouse.
 */
package app.ui2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import app.ui4.ActionFactory;
import app.ui4.ComponentFactory;
import app.ui4.Palette;
import app.log.ForumPost;
import app.model.list.ObservableList;
import app.ui.App;
import app.ui3.LinkMouseHandler;
import app.ui3.MarkupRenderer;
import app.ui3.TextEditAction;
import app.util.CommonUtils;
import app.util2.Values;

public class ChatPanel extends JPanel {
  private static final long serialVersionUID = 1L;
  public int messageCount = 0;

  public ObservableList<ForumPost> messages = new ObservableList<ForumPost>();
  /**
   * Posts still waiting for their image. reloadMessages fills it in message order, and
   * requestNextComment takes posts from the front.
   */
  public Deque<ForumPost> pendingComments = new LinkedList<ForumPost>();

  public JTextPane textPane = new JTextPane();
  public JScrollPane scrollPane = ComponentFactory.createScrollPane(textPane);

  public ChatPanel() {
    initLayout();
  }

  private void initLayout() {
    setLayout(new BorderLayout());
    setBackground(Palette.color(1));

    scrollPane.setBackground(Palette.color(1));

    textPane.setEditable(false);
    textPane.setOpaque(true);
    textPane.setBackground(Palette.color(7));
    ActionFactory.MouseHandler handlers = new ActionFactory.MouseHandler(App.mainFrame, null, new ChatPopupProvider(textPane));
    MarkupRenderer.setup(textPane, handlers);
    add(scrollPane, BorderLayout.CENTER);
  }

  /**
   * A null header removes the border entirely. Otherwise the text goes into a titled border with
   * one space added on each side.
   */
  public void setHeader(String s) {
    if (s != null) {
      scrollPane.setBorder(BorderFactory.createTitledBorder(" " + s + " "));
    } else {
      scrollPane.setBorder(null);
    }
  }

  public void reloadMessages() {
    textPane.setText("");
    Document doc = textPane.getDocument();

    if (doc instanceof StyledDocument) {
      StyledDocument styleDoc = (StyledDocument) doc;

      // Image styles from an earlier load are removed, so loadImage can add a fresh IMAGE_ style
      // for each post id.
      for (Object name : Collections.list(((DefaultStyledDocument) doc).getStyleNames())) {
        if (name.toString().startsWith("IMAGE_"))
          styleDoc.removeStyle(name.toString());
      }
    }

    // Clearing the queue first drops requests left over from a previous load, so only posts in the
    // current list are asked for.
    pendingComments.clear();

    for (ForumPost post : messages) {
      appendMessage(post);
      if (post.text.indexOf("{G?") >= 0)
        pendingComments.addLast(post);
    }

    // Only the first queued post is requested here; each loadImage call requests the one after it.
    requestNextComment();
  }

  public void appendMessage(ForumPost row) {
    // Posts are blue by default. In a non-archive thread, another member's post whose comment is
    // still unseen is drawn red; the user's own posts never turn red.
    Color foreground = new Color(0, 0, 170);
    if (!App.mainFrame.archive && !row.member.equals(App.currentUser.nick)) {
      if (App.isUnseenComment(App.mainFrame.threadId, row.id))
        foreground = Color.RED;
    }

    String link = "{OD0D0D5}";
    String meta = "#" + row.id + "   " + row.member + " " + CommonUtils.dateFormat.format(row.timestamp) + " u " +
        CommonUtils.timeFormat.format(row.timestamp);

    String pad = "                                                                                                                                 ";
    // Pads the header to the length of pad. If meta is 30 characters, add holds pad.length() - 30
    // spaces; a meta as long as pad or longer gets no padding.
    String add = pad.substring(Math.min(meta.length(), pad.length()));

    // Staff see the header as a forum: link carrying post id, author, thread id and ban value,
    // which ChatPopupProvider splits on colons. Other users get plain text.
    if (App.currentUser.isAdmin || App.currentUser.isModerator) {
      MarkupRenderer.insertMarkup(textPane,
          link + "{forum:" + row.id + ":" + row.member + ":" + App.mainFrame.threadId + ":" + row.banForum + "|" + meta
              + "}"
              + add + "{o}\n",
          foreground, row.id);
    } else {
      MarkupRenderer.insertMarkup(textPane, link + meta + add + "{o}\n", foreground, row.id);
    }

    // The body follows its header and ends with a blank line. Both inserts pass the post id to the
    // renderer.
    MarkupRenderer.insertMarkup(textPane, row.text + "\n\n", Color.BLACK, row.id);
  }

  public void loadImage(ForumPost row) {
    try {
      // The image bytes are the hex text between the first "{G" and the next "}". Nothing happens
      // unless that "}" comes after the "{G".
      int fromIndex = row.text.indexOf("{G");

      if (fromIndex >= 0) {
        int toIndex = row.text.indexOf('}', fromIndex);
        if (fromIndex < toIndex) {
          Document doc = textPane.getDocument();
          String text = "{slika:" + row.id + "}";
          // The placeholder is found by searching the whole document text, so only its first
          // occurrence gets the icon. If it is absent, nothing is styled.
          int caret = doc.getText(0, doc.getLength()).indexOf(text);

          if (caret >= 0 && doc instanceof StyledDocument) {
            StyledDocument styleDoc = (StyledDocument) doc;
            Style style = styleDoc.addStyle("IMAGE_" + row.id, null);
            final byte[] data = CommonUtils.hexToBytes(row.text.substring(fromIndex + 2, toIndex));
            Icon image = new ImageIcon(data);
            StyleConstants.setIcon(style, image);
            // Replacing the attributes on the placeholder's characters with the icon style makes
            // the pane show the image there.
            styleDoc.setCharacterAttributes(caret, text.length(), style, true);
          }
        }
      }
    } catch (BadLocationException exp) {
    }

    // The next request is sent even when no image was set or the text lookup failed, so one post
    // cannot stall the queue.
    requestNextComment();
  }

  /**
   * Does nothing on an empty queue. Otherwise it removes exactly one post and asks the server for
   * it by thread id and post id.
   */
  public void requestNextComment() {
    if (pendingComments.isEmpty())
      return;
    ForumPost forumPost = pendingComments.removeFirst();
    App.sendCommand("/forum komentar " + App.mainFrame.threadId + " " + forumPost.id);
  }

  /**
   * Builds the right-click menu. Everyone gets Copy; admins and moderators also get moderation
   * items when the pane's LinkMouseHandler holds a forum: link.
   */
  private static class ChatPopupProvider implements ActionFactory.PopupMenuProvider {
    private JTextPane pane;

    public ChatPopupProvider(JTextPane pane) {
      super();
      this.pane = pane;
    }

    @Override
    public JPopupMenu createPopup() {
      JPopupMenu menu = ComponentFactory.createPopupMenu();
      menu.add(new TextEditAction(pane, "Copy", TextEditAction.COPY));

      if (App.currentUser.isAdmin || App.currentUser.isModerator) {
        for (MouseListener item : pane.getMouseListeners()) {
          if (item instanceof LinkMouseHandler) {
            LinkMouseHandler support = (LinkMouseHandler) item;

            if (support.currentLink != null) {
              if (support.currentLink.startsWith("forum:")) {
                // Expects five colon-separated fields: forum, id, nick, thread, ban. A nick
                // containing a colon yields more parts, so no actions are added.
                String[] parts = support.currentLink.split("\\:");

                if (parts.length == 5) {
                  int id = Values.parseIntOrDefault(parts[1], 0);
                  String nick = parts[2];
                  boolean canHide = false;

                  // A leading "!" switches the item to the /prikazikomentar command. The mark is
                  // stripped before the nick goes into the ban commands.
                  if (nick.startsWith("!")) {
                    canHide = true;
                    nick = nick.substring(1);
                  }
                  int banForum = Values.parseIntOrDefault(parts[4], 0);

                  // An unparsable id becomes 0 and, like an empty nick, suppresses every action.
                  // The delete item is offered only to admins.
                  if (id != 0 && nick != null && nick.length() > 0) {
                    if (App.currentUser.isAdmin) {
                      menu.add(App.mainFrame.buildForumAction("Obriši komentar", "/forum obrisikomentar " + id,
                          "Da li ste sigurni da želite da obrišete označeni komentar"));
                    }

                    if (canHide) {
                      menu.add(App.mainFrame.buildForumAction("Prikaži komentar",
                          "/prikazikomentar " + id,
                          null));
                    } else {
                      menu.add(App.mainFrame.buildForumAction("Sakrij komentar", "/sakrijkomentar " + id, null));
                    }

                    // A positive ban value offers lifting the forum ban; zero or an unparsable
                    // value offers a ban.
                    if (banForum > 0) {
                      menu.add(App.mainFrame.buildForumAction("Skini ban sa foruma", "/skinibanforum " + nick,
                          null));
                    } else {
                      menu.add(App.mainFrame.buildForumAction("Ban sa foruma", "/banforum " + nick, null));
                    }
                  }
                }
              }
            }
          }
        }
      }

      return menu;
    }
  }
}
