/*
 * A plain node with no fields of its own, used to hold children.
 */
package app.scene.shape;

public class Group extends Node{
	
	public Group(){};
	
	public Group(String name){
		super(name, TYPE_GROUP);
	}
	
}
