// Stand-in server's console, as the launcher hands it out: typed command lines in, printed lines out.
package standin.launch;

import java.util.List;

public interface Console {
    /** Runs one console line and returns the lines it printed. */
    List<String> run(String line);

    /** The block state at a generated position, as minecraft:name[property=value]; air where nothing is generated. */
    String block(int x, int y, int z);

    /** The data of the block entity at a position, or null where there is none. */
    String blockEntity(int x, int y, int z);
}
