/*
 * Plain data node with four public string fields and an optional list of child entries, so entries
 * can nest into a tree; every field starts as null.
 */
package net.milerel.common;

import java.util.ArrayList;

class MoveEntry {

    public String M = null;
    public String TM = null;
    public String SC = null;
    public String MC = null;
    public ArrayList<MoveEntry> VA = null;

    public MoveEntry() {
    }

    @Override
    public String toString() {
        // Children print recursively through ArrayList's own toString, and unset fields appear as
        // null.
        final StringBuilder sb = new StringBuilder("MoveEntry{");
        sb.append("M='").append(M).append('\'');
        sb.append(", TM='").append(TM).append('\'');
        sb.append(", SC='").append(SC).append('\'');
        sb.append(", MC='").append(MC).append('\'');
        sb.append(", VA=").append(VA);
        sb.append('}');
        return sb.toString();
    }

}
