/*
 * Stacks its children top to bottom over the unit height, and reruns the layout after each change
 * to the child list or the spacing. Spacing is the fraction of a child's height that overlaps the
 * next child, and it is the only field this class writes.
 */
package app.scene.shape;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class VerticalLayout extends Node{
	
	// spacing of 0 is full
	private float spacing;
	
	public VerticalLayout(){}

	public VerticalLayout(String name, float spacing){
		this(name, TYPE_VERTICAL, spacing);
	}

	protected VerticalLayout(String name, byte typeId, float spacing){
		super(name, typeId);
		this.spacing=spacing;
	}
	
	public float getSpacing(){
		return spacing;
	}
	
	public void setSpacing(float spacing){
		this.spacing=spacing;
		layoutChildren();
	}
	
	@Override
	public void addChild(Node c, int index){
		super.addChild(c,index);
		layoutChildren();
	}
	
	@Override
	public void addChild(Node c){
		super.addChild(c);
		layoutChildren();
	}
	
	@Override
	public void removeChild(Node c){
		super.removeChild(c);
		layoutChildren();
	}
	
	@Override
	public void replaceChild(Node oldChild, Node newChild){
		super.replaceChild(oldChild, newChild);
		layoutChildren();
	}
	
	public void layoutChildren(){
		// each child gets height s and the next one starts s*(1-spacing) below it,
		// so that (n-1)*s*(1-spacing) + s spans the whole unit height
		float n=children.size();
		// With spacing 0, n children each get height 1/n; for n=4, s=0.25 and the centers sit at
		// -0.375, -0.125, 0.125 and 0.375.
		float t=(1-spacing)*(n-1)+1;
		float s=1/t;
		float d=s*(1-spacing);
		
		float y=-0.5f+s/2;
		
		for(Node c:children){
			c.setPositionAndScale(0, y, 1, s);
			y+=d;
		}
	}
	
	@Override
	public void writeFields(DataOutput s, byte format) throws IOException{
		s.writeFloat(spacing);
	}

	@Override
	public void readFields(DataInput s, byte format) throws IOException{
		// Spacing is read before readTree adds any children, so each re-layout triggered by
		// addChild uses the stored value.
		spacing=s.readFloat();
	}
	
}
