package dev.zalmerex.islands.worldgen;

public enum IslandFamily
{
    WILD,
    GARDEN,
    GROVE,
    WEEPING,
    OCEAN_TERRACES;

    /**
     * create() assigns only these families to companions.
     */
    public boolean companion() { return this == GROVE || this == WEEPING; }
    /** These families get a planned water layout instead of a random lake or waterfall. */
    public boolean landscaped() { return this == GARDEN || this == OCEAN_TERRACES; }
}
