/*
 * Marker type that adds no members to ISelectionPanelProvider.
 */
package evdator.feature.comps;

public interface ISelectionTab extends ISelectionPanelProvider { }
