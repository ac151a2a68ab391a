package app.ui4;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import app.log.Card;
import app.util.AppConfig;

/** 
 * A set of card images. Used mainly to draw cards on UI. All card image
 * widths and heights are assumed to be the same for all card image objects.
 */
public class CardImageSet {

    /** Generic card constants. */
    public static final int CARD_WIDTH  = 72;
    /**
     * These are fixed layout values, independent of the loaded files. Nothing here scales images
     * to match them.
     */
    public static final int CARD_HEIGHT = 120;
    public static final int STACK_OFFSET = 15;
    public static final int FAN_OFFSET = 18;
    public static final int SPACING = 33;
    public static final int BORDER = 2;
    
    /** Prefix added to keyed image names. */
    private static String prefix = "k_";
    
    /** The folder where the images for this set are. */
    private String folder;
    
    /** Cache of loaded images, by image name. Images that are not found are not cached. */
    private Map<String,Image> imageCache = new HashMap<>();
    
    /** List of all static image names in the set. */
    private final String imageNames = ("back,c7,c8,c9,ca,cj,ck,cq,ct,c_,d7,d8,d9,da,dj,dk,dq,dt,d_,h7,h8,h9,ha,hj,hk,hq,ht,h_,j,j_," +
        "k_back,k_c7,k_c8,k_c9,k_ca,k_cj,k_ck,k_cq,k_ct,k_c_,k_d7,k_d8,k_d9,k_da,k_dj,k_dk,k_dq,k_dt,k_d_,k_h7,k_h8,k_h9,k_ha,k_hj,k_hk,k_hq,k_ht,k_h_,k_j,k_j_,k_over,k_s7,k_s8,k_s9,k_sa,k_select,k_sj,k_sk,k_sq,k_st,k_s_,k__,over,s7,s8,s9,sa,select,sj,sk,sq,st,s_,_");
    
    /** Loads the image for the specified url through the specified set. */
    public static BufferedImage loadImage(CardImageSet g, URL url) {
        // This delegates to the instance so loading goes through readImage. No caching happens
        // here.
        return g.readImage(url);
    }
    
    /** Constructor for CardImageSet. */
    public CardImageSet(String folder) {
        this.folder = folder;
    }
    
    /** Finds the resource URL for the specified image name. */
    private URL findResource(String name) {
        // The folder is concatenated directly, so it must end with "/". For example,
        // "resources/images/cards/francuske/" + "back" gives ".../francuske/back.png".
        return AppConfig.class.getClassLoader().getResource(this.folder + name + ".png");
    }
    
    /** Loads an image for the specified url, does not cache the result. */
    private BufferedImage readImage(URL url) {
        return Browser.loadCompatibleImage(url);
    }
    
    /** 
     * Loads the image from resources for the specified name, returns null if 
     * the image can not be found, otherwise caches the image and returns it.
     */
    private Image loadCachedImage(String name) {
        Image image = this.imageCache.get(name);
        if (image != null)
            return image;
        
        URL url = findResource(name);
        // When the resource is missing, this returns null without touching the cache.
        if (url == null)
            return null;
        
        image = CardImageSet.loadImage(this, url);
        // A decode failure stores null, which the lookup above treats as a miss, so that image is
        // read again on every call.
        this.imageCache.put(name, image);
        return image;
    }
    
    /** Returns the specified card image or null if no such image. */
    public Image getCardImage(Card card) {
        String imageName = card.toFileName();
        return loadCachedImage(imageName);
    }
    /** Returns the back card image. */
    public Image getBackImage() {
        String imageName = "back";
        return loadCachedImage(imageName);
    }
    /** Returns the over card image. */
    public Image getOverImage() {
        String imageName = "over";
        return loadCachedImage(imageName);
    }
    /** Returns the select card image. */
    public Image getSelectImage() {
        String imageName = "select";
        return loadCachedImage(imageName);
    }
    
    /** Returns the specified keyed card image or null if no such image. */
    public Image getKeyedCardImage(Card card) {
        // Keyed names are the plain name with "k_" in front, so "back" becomes "k_back".
        String imageName = CardImageSet.prefix + card.toFileName();
        return loadCachedImage(imageName);
    }
    /** Returns the keyed back card image. */
    public Image getKeyedBackImage() {
        String imageName = CardImageSet.prefix + "back";
        return loadCachedImage(imageName);
    }
    /** Returns the keyed over card image. */
    public Image getKeyedOverImage() {
        String imageName = CardImageSet.prefix + "over";
        return loadCachedImage(imageName);
    }
    /** Returns the keyed select card image. */
    public Image getKeyedSelectImage() {
        String imageName = CardImageSet.prefix + "select";
        return loadCachedImage(imageName);
    }
    
    /** Loads and caches all images of the set. */
    public void preloadAll() {
        // Each name here must match a name the getters build, or its cached entry is never read.
        // Names not found as resources are skipped.
        String[] names = this.imageNames.split(",");
        for (String name: names)
            loadCachedImage(name);
    }
    
}
