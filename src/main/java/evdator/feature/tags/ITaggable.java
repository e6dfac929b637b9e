/*
 * Contract for objects that carry an ordered tag set; tags are added as Tag objects but removed
 * and queried by string.
 */
package evdator.feature.tags;

import java.util.LinkedHashSet;

public interface ITaggable {
	
	LinkedHashSet<Tag> getTags();
	
	void setTags(LinkedHashSet<Tag> tags);
	
	void addTag(Tag tag);
	
	void removeTag(String tag);
	
	boolean hasTag(String tag);

}
