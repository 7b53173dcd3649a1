/*
 * Cosmetic filter set for script rules, marked #%# and #@%#.
 */
package app.adblock.filter;

public class ScriptFilterSet extends BaseFilterSet {

	@Override
	public CosmeticFilter.FilterType getType() {
		return CosmeticFilter.FilterType.SCRIPT;
	}

}
