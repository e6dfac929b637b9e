// Stand-in for the maker's library class thunderheadeng.util.GroupedSequence, written from its callers here.
package thunderheadeng.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A tree of named nodes (menus, toolbar groups, tree roots), each holding items ordered by sequence index. */
public class GroupedSequence {
    private final String d_name;
    private final Map<String, GroupedSequence> d_nodes = new LinkedHashMap<>();
    private final List<Integer> d_ixs = new ArrayList<>();
    private final List<Object> d_items = new ArrayList<>();

    public GroupedSequence(String name) {
        d_name = name;
    }

    public String getName() {
        return d_name;
    }

    /** The child node {@code name}, created (after the existing ones) on first use. */
    public GroupedSequence getNode(String name) {
        return d_nodes.computeIfAbsent(name, GroupedSequence::new);
    }

    /** Child nodes in creation order. */
    public List<GroupedSequence> getNodes() {
        return List.copyOf(d_nodes.values());
    }

    /** Adds {@code item} after every item added so far (index {@link Integer#MAX_VALUE}). */
    public void add(Object item) {
        add(Integer.MAX_VALUE, item);
    }

    /** Adds {@code item} after all items with an index not greater than {@code seqIx}. */
    public void add(int seqIx, Object item) {
        int i = d_ixs.size();
        while (i > 0 && d_ixs.get(i - 1) > seqIx) {
            i--;
        }
        d_ixs.add(i, seqIx);
        d_items.add(i, item);
    }

    /** Items ordered by sequence index, equal indexes in adding order. */
    public List<Object> getItems() {
        return Collections.unmodifiableList(d_items);
    }
}
