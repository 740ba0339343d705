// Stand-in loader's record of one mod found on the class path: its id, its @Mod class, its
// @EventBusSubscriber classes and the mixin configs its metadata names.
package standin.launch;

import java.util.List;

public record DiscoveredMod(String modId, String modClass, List<String> subscribers, List<String> mixinConfigs) {}
