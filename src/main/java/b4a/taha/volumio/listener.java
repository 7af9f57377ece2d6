package b4a.taha.volumio;

/** Named by noti as a field type only. */
public class listener {
}
