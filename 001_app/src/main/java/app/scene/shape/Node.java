/*
 * Base scene-graph node that holds a name, a type id, a parent link, ordered children, and a
 * position and scale relative to its parent. draw applies the node's translate and scale to the
 * Graphics2D, calls paint, recurses into the children and then restores the saved transform, so
 * each node paints in its parent's coordinate space. writeTree and readTree serialize the tree
 * depth first. Each node writes its name, its subclass fields and a child count, and each child is
 * preceded by its type byte so that createNode can build the right subclass when reading.
 */
package app.scene.shape;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class Node{
	
	public static final byte TYPE_GROUP=1;
	public static final byte TYPE_HORIZONTAL=2;
	public static final byte TYPE_VERTICAL=3;
	public static final byte TYPE_TEXT=4;
	public static final byte TYPE_CARD=5;
	public static final byte TYPE_RESERVED=6;
	public static final byte TYPE_SHAPE=7;
	public static final byte TYPE_RECTANGLE=8;

	public byte typeId;
	public String name;
	
	public Node parent;
	public List<Node> children=new ArrayList<Node>();
	
	public float x=0,y=0; // position
	public float scaleX=1,scaleY=1; // scale

	public Node(){}
	public Node(String name, byte typeId){
		this.name=name;
		this.typeId=typeId;
	}
	
	public void addChild(Node c){
		c.parent=this;
		children.add(c);
	}
	
	public void addChild(Node c, int index){
		c.parent=this;
		children.add(index,c);
	}

	public void removeChild(Node c){
		c.parent=null;
		children.remove(c);
	}
	
	public void removeChild(String name){
		Node n=findChild(name);
		if(n!=null)removeChild(n);
	}

	public void replaceChild(Node oldChild, Node newChild){
		// A match at index i is removed and newChild is inserted at that same index.
		for(int i=children.size()-1; i>=0; i--){
			if(children.get(i)==oldChild){
				removeChild(oldChild);
				addChild(newChild, i);
			}
		}
	}

	public Node findChild(String name){
		// Searching from the end returns the last child with the given name; every child's name
		// must be non-null.
		for(int i=children.size()-1; i>=0; i--)
			if(children.get(i).name.equals(name))
				return children.get(i);
		return null;
		}
	
	public void removeAllChildren(){
		// Iterating backward keeps the remaining indices valid as children are removed.
		for(int i=children.size()-1; i>=0; i--)
			removeChild(children.get(i));
	}
	
	public void setPosition(float x, float y){
		this.x=x;
		this.y=y;
	}
	
	public void setScale(float scaleX, float scaleY){
		this.scaleX=scaleX;
		this.scaleY=scaleY;
	}
	
	public void setPositionAndScale(float x, float y, float scaleX, float scaleY){
		this.x=x;
		this.y=y;
		this.scaleX=scaleX;
		this.scaleY=scaleY;
	}

	public void draw(Graphics2D g2){
		AffineTransform orig=g2.getTransform();
		
		g2.translate(x, y);
		g2.scale(scaleX, scaleY);
		paint(g2);
		for(Node c:children){
			c.draw(g2);
		}
		
		g2.setTransform(orig);
	}
	
	public void drawCross(Graphics2D g2, float x, float y, Color color){
		AffineTransform orig=g2.getTransform();
		
		int scale=500;
		// Coordinates are multiplied by 500 and drawn under a 0.001 scale, so each edge lies at
		// half of x or y. With x=2 and y=1, sx=1000 and sy=500, which outlines -1 to 1 across and
		// -0.5 to 0.5 down, at a precision of 1/1000.
		int sx=(int)(x*scale), sy=(int)(y*scale);
		g2.scale(0.001, 0.001);
		
		g2.setColor(color);
		g2.drawLine(-sx, -sy, -sx, sy);
		g2.drawLine(sx, -sy, sx, sy);
		g2.drawLine(-sx, -sy, sx, -sy);
		g2.drawLine(-sx, sy, sx, sy);
		
		g2.setTransform(orig);
	}
	
	public void drawText(Graphics2D g2, String s, Color c){
		drawText(g2,s,c,0,0);
	}
	
	/** Draws text centered at current location.
	 */
	public void drawText(Graphics2D g2, String s, Color c, float halignf, float valignf){
		
		// get scale
		AffineTransform defaultTransform = g2.getDeviceConfiguration().getDefaultTransform();
		AffineTransform transform = g2.getTransform();
		FontMetrics fm=g2.getFontMetrics();
		Rectangle2D bounds=fm.getStringBounds(s, g2);
		
		// Dividing the device's default scale by the current scale cancels the node scales, so
		// text is drawn in device pixel units; draw restores the transform afterwards.
		double scaleX=defaultTransform.getScaleX() / transform.getScaleX();
		double scaleY=defaultTransform.getScaleY() / transform.getScaleY();
		
		// reset to text scale
		g2.scale(scaleX, scaleY);
		
		g2.setColor(c);
		
		float x=0, y=0;
		
		// align center
		transform = g2.getTransform();
		// With both alignment factors at 0, x is minus half the string width and y is minus half
		// its height plus the ascent minus the descent; a string 40 pixels wide starts at x=-20.
		x=(float)((halignf*transform.getScaleX()-(halignf+1)*bounds.getWidth())*0.5);
		y=(float)((valignf*transform.getScaleY()-(valignf+1)*bounds.getHeight())*0.5+(fm.getAscent()-fm.getDescent()));
		
		g2.drawString(s, x, y);
		
	}
	
	public void paint(Graphics2D g2){};

	public void writeTree(DataOutput s, byte format) throws IOException{
		s.writeUTF(name);
		writeFields(s,format);
		// Position and scale are not written; layout parents recompute them as readTree adds the
		// children.
		s.writeInt(children.size());
		for(Node c:children){
			s.writeByte(c.typeId);
			c.writeTree(s,format);
		}
	}
	
	public void readTree(DataInput s, byte format) throws IOException{
		name=s.readUTF();
		readFields(s,format);
		int size=s.readInt();
		for(int i=0; i<size; i++){
			// The type byte written by the parent picks the subclass. The root's own type is not
			// in the stream, so the caller must create the right root node.
			Node n=createNode(s.readByte());
			n.readTree(s,format);
			addChild(n);
		}
	}
	
	public void writeFields(DataOutput s, byte format) throws IOException{}
	public void readFields(DataInput s, byte format) throws IOException{}
	
	public static float defaultY;
	public static float defaultX;
	
	private static Node createNode(byte typeId) throws IOException{
		Class nodeClass=null;
		
		switch(typeId){
		case TYPE_CARD: nodeClass=CardNode.class; break;
		case TYPE_GROUP: nodeClass=Group.class; break;
		case TYPE_HORIZONTAL: nodeClass=HorizontalLayout.class; break;
		// TYPE_RESERVED is read as a HorizontalLayout, but its typeId stays the reserved value.
		case TYPE_RESERVED: nodeClass=HorizontalLayout.class; break;
		case TYPE_TEXT: nodeClass=TextNode.class; break;
		case TYPE_VERTICAL: nodeClass=VerticalLayout.class; break;
		case TYPE_SHAPE: nodeClass=OutlinedShape.class; break;
		case TYPE_RECTANGLE: nodeClass=RectangleShape.class; break;
		}
		
		if(nodeClass!=null){
			try{
				// No-arg constructors leave typeId unset, so it is assigned here from the stream;
				// each reflection failure is rethrown as an IOException.
				Node n=(Node) nodeClass.getConstructor().newInstance();
				n.typeId = typeId;
				return n;
			}catch(InstantiationException e){
				throw new IOException(e);
			}catch(IllegalAccessException e){
				throw new IOException(e);
			}catch(NoSuchMethodException e){
				throw new IOException(e);
			}catch(SecurityException e){
				throw new IOException(e);
			}catch(IllegalArgumentException e){
				throw new IOException(e);
			}catch(InvocationTargetException e){
				throw new IOException(e);
			}
		}else{
			throw new IOException("Unknown node type " + typeId);
		}
	}

}
