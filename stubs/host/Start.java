// The host's start: loads the mod as Forge does (its mixins applied by the java agent), starts a
// world with one player and reads the console: a line starting with / is the player's chat command,
// any other line one game input (see README). Prints what the player is told, hears and sees.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Start {
    private Start() {
    }

    public static void main(String[] args) throws IOException {
        Game game = Game.start();
        System.out.println("World ready: Player (permission level 2) at 0.5 64 0.5. Type /commands or inputs; 'quit' ends.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !"quit".equals(line.trim())) {
            for (String printed : game.run(line)) {
                System.out.println(printed);
            }
            System.out.flush();
        }
    }
}
