/*
 * Parses and formats tag lists. parse splits text on spaces, commas and semicolons and lowercases
 * each token. When predefined tags are not allowed, it rejects any tag that is in the given
 * predefined set or starts with the reserved prefix, and it reports the first offender. formatTags
 * and joinTags turn a set back into text in the set's iteration order.
 */
package evdator.feature.tags;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import thunderheadeng.util.Filters;

import evdator.Intl;

public class TagsUtil {
	
	private static final RejectReservedPrefixes REJECT_RESERVED = new RejectReservedPrefixes("vt_");
	
	private static final class RejectReservedPrefixes implements Predicate<Tag> {
	
		private final HashSet<String> reservedPrefixes = new HashSet<>();
		
		public RejectReservedPrefixes(String ... reservedPrefixes) {
			this.reservedPrefixes.addAll(Arrays.asList(reservedPrefixes));
		}
		
		@Override
		public boolean test(Tag tag) {
			
			// Comparison uses root-locale lowercase, so a tag such as VT_Foo is rejected too.
			final String lower = tag.toString().toLowerCase(Locale.ROOT);
			
			// Returns true only when the tag starts with none of the prefixes; false marks a
			// reserved tag.
			return reservedPrefixes.stream()
					               .noneMatch(lower::startsWith);
		}
		
		@Override
		public String toString() {
			return String.format(Intl.intl("Tags must not start with \"%s\"."), 
					String.join(",", reservedPrefixes));
		}
	}
	
	public static LinkedHashSet<Tag> parse(String text, boolean allowEmpty, boolean allowPredefined, LinkedHashSet<Tag> predefinedTags) throws ParseException {
		
		// A run of separators counts as one, and the empty token from a leading separator is
		// dropped. For example, " A,,b; c" yields a, b, c. Duplicates survive at this point.
		List<Tag> tags = Stream.of(text.split("[ ,;]+"))
				               .filter(Predicate.not(String::isBlank))
				               .map(s -> new Tag(s.toLowerCase(Locale.ROOT)))
				               .collect(Collectors.toCollection(ArrayList::new));
		
		if(!allowEmpty && tags.isEmpty()) {
			throw new ParseException(Intl.intl("At least one tag must be specified."), 0);
		}
		
		if(!allowPredefined) {
			Predicate<Tag> filter = Filters.reject(predefinedTags).and(REJECT_RESERVED);

			Optional<Tag> badTag = tags.stream().filter(filter.negate()).findFirst();
			
			if(badTag.isPresent()) {
				// A tag with a reserved prefix gets the prefix message. Any other rejected tag
				// gets the full list of predefined tags.
				String message = !REJECT_RESERVED.test(badTag.get()) ? 
						REJECT_RESERVED.toString() :
						String.format(Intl.intl("The following tags are reserved:\n    %s"), joinTags("\n    ", predefinedTags));
			    
				// The offset is the first place the lowercased tag appears in the raw input text.
				int offset = text.indexOf(badTag.get().toString()); 
				
				throw new ParseException(message, offset);
			}
			
		}
		
		// The set keeps the order in which tags first appear and merges repeats into one.
		return new LinkedHashSet<>(tags);
	}
	
	public static String formatTags(Set<Tag> tags) {
		return joinTags(" ", tags);
	}
	
	/**
	 * Follows the set's iteration order; an empty set yields an empty string.
	 */
	public static String joinTags(String delimiter, Set<Tag> tags) {
		return tags.stream()
		           .map(Tag::toString)
		           .collect(Collectors.joining(delimiter));
	}
	
}
