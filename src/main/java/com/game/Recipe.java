package com.game;

/**
 * The eight refining recipes: recipe i takes firstCounts[i] of material firstIds[i] and
 * secondCounts[i] of material secondIds[i].
 */
public final class Recipe
{
	public final byte[] firstIds = { 1, 2, 3, 4, 1, 2, 3, 4 };
	public final byte[] firstCounts = { 2, 2, 2, 2, 3, 3, 3, 3 };
	public final byte[] secondIds = { 2, 3, 4, 1, 5, 5, 5, 5 };
	public final byte[] secondCounts = { 1, 1, 1, 1, 1, 1, 2, 2 };
}
