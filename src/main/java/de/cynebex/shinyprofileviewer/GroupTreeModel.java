package de.cynebex.shinyprofileviewer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Shows a call tree by groups: a root named "Groups" with one node per group, whose children are
 * the outermost calls of that group.
 */
public class GroupTreeModel extends ProfileNodeTreeModel {

    /**
     * callRoot is the root of a call tree. The new root takes its total and totalEnergy, so
     * percents are shares of the whole run.
     */
    public GroupTreeModel(ProfileNode callRoot) {
        super(createGroupsRoot(callRoot), null, 0, false);
    }

    static ProfileNode createGroupsRoot(ProfileNode callRoot) {
        ProfileNode groupsRoot = new ProfileNode();
        groupsRoot.name = "Groups";
        groupsRoot.total = callRoot.total;
        groupsRoot.totalEnergy = callRoot.totalEnergy;

        HashMap<String, ProfileNode> groups = new HashMap<String, ProfileNode>();
        addToGroups(callRoot, groups, new HashSet<String>());
        groupsRoot.children.addAll(groups.values());
        Collections.sort(groupsRoot.children);
        return groupsRoot;
    }

    /**
     * Adds node and its subtree to the group nodes. open holds the groups of node's ancestors: a
     * node of such a group counts in hits, self and selfEnergy, but not again in total.
     */
    static void addToGroups(ProfileNode node, HashMap<String, ProfileNode> groups, HashSet<String> open) {
        ArrayList<String> opened = new ArrayList<String>();
        for(String name : node.getGroups()) {
            if(name.isEmpty())
                continue;
            ProfileNode g = groups.get(name);
            if(g == null) {
                g = new ProfileNode();
                g.name = g.group = name;
                groups.put(name, g);
            }
            g.hits += node.hits;
            g.self += node.self;
            g.selfEnergy += node.selfEnergy;
            if(open.add(name)) {
                opened.add(name);
                g.total += node.total;
                g.totalEnergy += node.totalEnergy;
                g.children.add(node);
            }
        }
        for(ProfileNode child : node.children)
            addToGroups(child, groups, open);
        open.removeAll(opened);
    }
}
