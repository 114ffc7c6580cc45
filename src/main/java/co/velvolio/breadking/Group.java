/*
 * Holds an integer id plus a mutable list of integer items, with no logic.
 */
package co.velvolio.breadking;

import java.util.ArrayList;

public class Group {

    public int id;
    public ArrayList<Integer> items = new ArrayList<Integer>();

    public Group(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
