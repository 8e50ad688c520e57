package Tarot;

/**
 * Created once by GameState's constructor; nothing reads or calls it.
 */
public final class Bootstrap {
}
