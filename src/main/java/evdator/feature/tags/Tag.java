package evdator.feature.tags;

import java.io.Serializable;

/**
 * A user tag of a model object; tags are equal when their names are.
 */
public final class Tag implements Serializable
{
    private static final long serialVersionUID = 1L;

    public final String name;

    public Tag(String name) { this.name = name; }

    @Override
    public boolean equals(Object o) { return o instanceof Tag t && name.equals(t.name); }

    @Override
    public int hashCode() { return name.hashCode(); }

    @Override
    public String toString() { return name; }
}
