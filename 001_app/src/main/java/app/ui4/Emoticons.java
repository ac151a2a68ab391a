package app.ui4;

import java.net.URL;

import javax.swing.ImageIcon;

import app.util.AppConfig;

/** The emoticons that chat text shows as pictures, from resources/images/smilies/. */
public class Emoticons {
    
    /** Pairs of an emoticon's text and the index of its icon. */
    public Object[] entries = {":)", 0, ":-)", 0, ":(", 1, ":-(", 1, ";)", 2, ";-)", 2, ":D", 3, ":P", 4};
    
    /** The icons by index; null where an image is missing. */
    public ImageIcon[] icons = new ImageIcon[5];
    
    /** Constructor for Emoticons; loads the icons. */
    public Emoticons() {
        for (int i = 0; i < icons.length; i++) {
            URL url = AppConfig.class.getClassLoader().getResource("resources/images/smilies/" + i + ".png");
            // A missing image leaves its slot null instead of failing, so the icon indices in
            // entries (0 to 4) must stay below icons.length.
            if (url != null)
                icons[i] = new ImageIcon(url);
        }
    }
    
}
