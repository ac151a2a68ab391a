/*
 * Fills and optionally outlines any Java2D shape, scaled so that its bounds fit the node's unit
 * area. Fill color, stroke width and stroke color are serialized. The shape itself is not, so
 * subclasses such as RectangleShape rebuild it when reading.
 */
package app.scene.shape;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class OutlinedShape extends Node{
	
	private Shape shape;
	private Color fillColor;
	private int strokeWidth;
	private Color strokeColor;
	
	public OutlinedShape(){}
	
	public OutlinedShape(String name, Shape shape, Color fillColor, int strokeWidth, Color strokeColor){
		this(name, TYPE_SHAPE, shape, fillColor, strokeWidth, strokeColor);
	}
	
	public OutlinedShape(String name, byte typeId, Shape shape, Color fillColor, int strokeWidth, Color strokeColor){
		super(name, typeId);
		this.shape = shape;
		this.fillColor = fillColor;
		this.strokeWidth = strokeWidth;
		this.strokeColor = strokeColor;
	}
	
	public Shape getShape(){
		return shape;
	}
	public void setShape(Shape shape){
		this.shape = shape;
	}
	
	public Color getFillColor(){
		return fillColor;
	}
	public void setFillColor(Color fillColor){
		this.fillColor = fillColor;
	}
	
	public int getStrokeWidth(){
		return strokeWidth;
	}
	public void setStrokeWidth(int delta){
		strokeWidth = delta;
	}
	
	public Color getStrokeColor(){
		return strokeColor;
	}
	public void setStrokeColor(Color strokeColor){
		this.strokeColor = strokeColor;
	}
	
	@Override
	public void paint(Graphics2D g2){
		if(shape == null){
			return;
		}
		
		// fit the shape's bounds on every side to half of the node's scale
		Rectangle2D bounds = shape.getBounds2D();
		// Each ratio is how far the shape can grow before that side reaches scaleX or scaleY;
		// halving the smallest ratio puts the farthest side at half of it. For bounds of -5 to 5
		// on both axes and scales of 1, every ratio is 0.2 and scale is 0.1, so the shape spans
		// -0.5 to 0.5.
		double ax = -scaleX / bounds.getMinX(); // left side
		double bx = scaleX / bounds.getMaxX(); // right side
		double ay = -scaleY / bounds.getMinY(); // top
		double by = scaleY / bounds.getMaxY(); // bottom
		double scale = Math.min(Math.min(ax, bx), Math.min(ay, by)) * 0.5;
		
		g2.scale(scale, scale);
		
		g2.setColor(fillColor);
		g2.fill(shape);
		
		if(strokeWidth>0){
			Stroke s = g2.getStroke();
			// Dividing by scale keeps the stroke width in pre-scale units: a width of 2 at scale
			// 0.1 becomes 20 shape units, which is 2 after scaling.
			g2.setStroke(new BasicStroke((float)(strokeWidth / scale)));
			g2.setColor(strokeColor);
			g2.draw(shape);
			g2.setStroke(s);
		}
		
	}
	
	@Override
	public void writeFields(DataOutput s, byte format) throws IOException{
		super.writeFields(s,format);
		// fillColor and strokeColor must be non-null when writing.
		s.writeInt(fillColor.getRGB());
		s.writeInt(strokeWidth);
		s.writeInt(strokeColor.getRGB());
	}
	
	@Override
	public void readFields(DataInput s, byte format) throws IOException{
		super.readFields(s,format);
		fillColor = new Color(s.readInt());
		strokeWidth = s.readInt();
		strokeColor = new Color(s.readInt());
	}
	
}
