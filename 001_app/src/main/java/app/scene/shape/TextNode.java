/*
 * Draws a string in a fixed color through Node.drawText, and serializes only the text and the
 * color's RGB value.
 */
package app.scene.shape;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class TextNode extends Node{

	public String text;
	public Color color;
	
	public float textX=0,textY=0;
	
	public TextNode(){}

	public TextNode(String name, String text, Color color){
		super(name, TYPE_TEXT);
		this.text=text;
		this.color=color;
	}
	
	@Override
	public void paint(Graphics2D g2){
		// textX and textY are passed as horizontal and vertical alignment factors, where 0 centers
		// the text; neither is serialized.
		drawText(g2, text, color, textX, textY);
	}
	
	@Override
	public void writeFields(DataOutput s, byte format) throws IOException{
		s.writeUTF(text);
		s.writeInt(color.getRGB());
	}

	@Override
	public void readFields(DataInput s, byte format) throws IOException{
		text=s.readUTF();
		color=new Color(s.readInt());
	}

	
}
