// Stand-in for GregTech CEu's pipe net Node: the data held at one pipe position.
package com.gregtechceu.gtceu.api.pipenet;

public class Node<NodeDataType> {
    public NodeDataType data;

    public Node(NodeDataType data) {
        this.data = data;
    }
}
