/*
 * Cosmetic filter set for CSS rules, marked #$# and #@$#.
 */
package app.adblock.filter;

public class CssFilterSet extends BaseFilterSet {

	@Override
	public CosmeticFilter.FilterType getType() {
		return CosmeticFilter.FilterType.CSS;
	}

}
