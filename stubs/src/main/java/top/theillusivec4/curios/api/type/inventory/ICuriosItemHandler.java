// Stand-in for Curios' ICuriosItemHandler (the mod is not available here): an entity's curio slots by slot type.
package top.theillusivec4.curios.api.type.inventory;

import java.util.Map;

public interface ICuriosItemHandler {
    Map<String, ICurioStacksHandler> getCurios();
}
