/*
 * Keeps Vector2f points in doubly linked chains joined by prev and next links. Apart from
 * insertAfter, each operation first walks prev back to the head, the node with no predecessor. It
 * then walks next forward to count the nodes, list their points, or swap every node's links so the
 * chain runs the other way.
 */
package com.xy.map.de2;

import com.xy.math.Vector2f;

import java.util.ArrayList;

public class Node {
    Vector2f v;
    Node prev;
    Node next;
    Node other;

    boolean processed;
    boolean outer;
    boolean inside;
    boolean isMain;

    int index=0;

    public Node(Vector2f v,boolean inside,boolean isMain){
        this.v = v;
        this.inside = inside;
        this.isMain = isMain;
    }

    /**
     * Splices insertNode between this node and its old next; any former neighbours of insertNode
     * are left pointing at it.
     */
    public void insertAfter(Node insertNode){
        Node p = next;

        // no-op when the nodes belong to different lists
        if(this.isMain != insertNode.isMain){
            int fff=0;
        }
        next = insertNode;

        insertNode.prev = this;

        insertNode.next = p;
        if(p != null){
            p.prev=insertNode;
        }

    }

    public ArrayList<Vector2f> getVector2fList(){
        ArrayList<Vector2f> listNode = new ArrayList<>();

        Node head = getHead();

        Node p = head;
        while (p != null){

            listNode.add(p.v);

            p = p.next;
        }
        return listNode;
    }

    public int size(){
        int count = 0;
        Node head = null;
        Node p = this;
        while (p != null ){

            if(p.prev == null){
                head = p;
            }

            p = p.prev;
        }

        p = head;
        while(p != null){

            count++;
            p = p.next;
        }

        return count;
    }

    /**
     * Inserting each node right after head stores them in reverse, giving x order 0, 4, 3, 2, 1,
     * 0; the (100,100) node then lands between x=1 and x=0, so size counts seven.
     */
    public static void main(String[] args){

        Node[] nodes = new Node[5];
        Node head = new Node(new Vector2f(0,0),true,true);
        for(int i=0;i<nodes.length;i++){
            Node n = new Node(new Vector2f(i,0),true,true);
            nodes[i] = n;
            head.insertAfter(n);
        }

        Node n2 = new Node(new Vector2f(100,100),true,true);
        nodes[1].insertAfter(n2);

        head.size();

    }

    /**
     * The last node reached with a null prev is the head, and a lone node returns itself.
     */
    public Node getHead(){
        Node head = null;
        Node p = this;
        while (p != null ){

            if(p.prev == null){
                head = p;
            }

            p = p.prev;
        }

        return head;
    }

    public void revert(){

        Node head = getHead();

        ArrayList<Node> list = new ArrayList<>();
        Node p = head;
        while (p != null){

            list.add(p);

            p = p.next;
        }

        // Nodes are gathered before any links are swapped, because walking next after a swap would
        // follow the old prev.
        for(int i=0;i<list.size();i++){

            Node prev = list.get(i).prev;

            list.get(i).prev = list.get(i).next;

            list.get(i).next = prev;
        }

        int stop = 1;
    }

}
