/*
 * Implements a doubly linked list of vertex indexes. Any node can reach the head through prev
 * links. From the head, toList, size and revert walk the whole list through next links.
 */
package com.xy.map.triangulation;

import com.xy.util.IntList;

import java.util.ArrayList;

/**
 * 节点
 *
 */
public class Node {
	int vertPtr;//顶点
	Node prev;//前指针
	Node next;//后指针
	Node other;//另一个节点
	boolean p;//是否处理过
	boolean o;//是否处理过
	boolean i;
	boolean isMain;//主节点

	public Node(int vert,boolean i,boolean isMain){
		this.vertPtr=vert;
		this.i=i;
		this.isMain=isMain;
	}

	/**
	 * Works at the tail or mid-list; any links insertNode already had are overwritten.
	 */
	public void insertAfter(Node insertNode){//插入新节点
		Node nextNode =next;
		next =insertNode;
		insertNode.prev= this;

		insertNode.next =nextNode;
		if (nextNode != null)    {
			nextNode.prev =insertNode;
		}
	}

	public IntList toList(){
		IntList list=new IntList(1);
		Node head=getHead();
		for(Node node=head;node!=null;node=node.next){
			list.add(node.vertPtr);
		}
		return list;
	}

	/**
	 * Counts the whole list, whichever node it starts from.
	 */
	public int size(){
		int count=0;
		Node head=null;
		for(Node node=this;node!=null;node=node.prev){
			if(node.prev==null){
				head=node;
			}
		}
		for(Node node=head;node!=null;node=node.next){
			count++;
		}
		return count;
	}

	public Node getHead(){//获取当前链表的头节点
		Node head=null;
		for(Node node=this;node!=null;node=node.prev){
			if(node.prev==null){
				head=node;
			}
		}
		return head;
	}

	/**
	 * Nodes are gathered before swapping, because walking during the swap would follow the already
	 * swapped links. The old tail becomes the head.
	 */
	public void revert(){//将该链表反转
		Node head =getHead();
		ArrayList<Node> list=new ArrayList<Node>();
		for(Node node=head;node!=null;node=node.next){
			list.add(node);
		}
		for(int i=0;i<list.size();i++){
			Node prev=list.get(i).prev;
			list.get(i).prev=list.get(i).next;
			list.get(i).next=prev;
		}
	}
	/**
	 * Each insert after np lands right behind it, giving np,4,3,2,1,0. Inserting np2 after
	 * nodes[1] then gives np,4,3,2,1,100000,0.
	 */
	public static void main(String[] args){
		Node[] nodes=new Node[5];


		Node np=new Node(0,true,true);
		for(int i=0;i<nodes.length;i++){
			Node n=new Node(i,true,true);
			nodes[i]=n;
			np.insertAfter(n);
		}
		Node np2=new Node(100000,true,true);
		nodes[1].insertAfter(np2);
	}
}
