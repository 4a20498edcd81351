// Stand-in for Mekanism's Action (the mod is not available here).
package mekanism.api;

public enum Action {
    EXECUTE,
    SIMULATE
}
