/*
 * Draws a playing card image from the app's card image cache at device pixel scale. It also stores
 * the card's suit, rank and lowered flag in the scene stream, writing ints for format 1 and below
 * and bytes for later formats.
 */
package app.scene.shape;

import app.log.Card;
import app.ui.App;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class CardNode extends Node{

	public Card card;
	public boolean lowered;
	
	public CardNode(){}

	public CardNode(String name, Card card, boolean lowered){
		super(name, TYPE_CARD);
		this.card=card;
		this.lowered=lowered;
	}
	
	@Override
	public void paint(Graphics2D g2){
		Image img=App.cardImages().getCardImage(card);

		if(img!=null){
			
			int width=18, height=33;
			
			AffineTransform defaultTransform = g2.getDeviceConfiguration().getDefaultTransform();
			// The transform is saved before the lowered shift, so the final setTransform undoes
			// both the shift and the pixel scaling.
			AffineTransform transform = g2.getTransform();
			
			if(lowered){
				// Negative y moves the card up by 0.2 node units.
				g2.translate(0,-0.2);
			}
			
			// draw the image at device pixel scale
			double scaleX=defaultTransform.getScaleX() / transform.getScaleX();
			double scaleY=defaultTransform.getScaleY() / transform.getScaleY();
			g2.scale(scaleX, scaleY);
			
			// Integer halves give an offset of (-9,-16) device pixels, which centers the 18 by 33
			// image on the node.
			g2.drawImage(img,-width/2,-height/2,null);
			
			g2.setTransform(transform);
			
		}
	}

	@Override
	public void writeFields(DataOutput s, byte format) throws IOException{
		super.writeFields(s,format);
		if(format<=1){
			s.writeInt(card.suit);
			s.writeInt(card.rank);
		}else{
			s.writeByte(card.suit);
			s.writeByte(card.rank);
		}
		// A constant true flag is written here, and readFields reads and discards it, so both
		// sides keep the same byte layout.
		s.writeBoolean(true);
		s.writeBoolean(lowered);
	}

	@Override
	public void readFields(DataInput s, byte format) throws IOException{
		super.readFields(s,format);
		int suit, rank;
		if(format<=1){
			suit=s.readInt();
			rank=s.readInt();
		}else{
			suit=s.readByte();
			rank=s.readByte();
		}
		card=new Card(suit,rank);
		s.readBoolean();
		lowered=s.readBoolean();
	}
	
}
