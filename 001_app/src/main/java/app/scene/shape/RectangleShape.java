/*
 * An outlined shape built as a rectangle centered on the origin from a stored width and height.
 * Width and height are written after the inherited fields.
 */
package app.scene.shape;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class RectangleShape extends OutlinedShape{
	
	private float width = 10;
	private float height = 10;
	
	public RectangleShape(){}
	
	public RectangleShape(String name, Color fillColor, int strokeWidth, Color strokeColor, float width, float height){
		super(name, TYPE_RECTANGLE, createRectangle(width, height), fillColor, strokeWidth, strokeColor);
		this.width = width;
		this.height = height;
	}
	
	private static Shape createRectangle(float width, float height){
		// rectangle shape
		Rectangle2D.Float shape = new Rectangle2D.Float();
		shape.width = width;
		shape.height = height;
		// Offsetting by half the size centers the rectangle, so a 10 by 10 rectangle spans -5 to 5
		// on each axis.
		shape.x = -shape.width / 2;
		shape.y = -shape.height / 2;
		return shape;
	}
	
	@Override
	public void writeFields(DataOutput s, byte format) throws IOException{
		super.writeFields(s,format);
		s.writeFloat(width);
		s.writeFloat(height);
	}
	
	@Override
	public void readFields(DataInput s, byte format) throws IOException{
		super.readFields(s,format);
		width = s.readFloat();
		height = s.readFloat();
		// change to new shape
		setShape(createRectangle(width, height));
	}
	
}
