package pelterio.common.bean.rest.notepad;

/**
 * Transport bean for one note. It carries no field yet: NotepadRestBean only names it as the type
 * of its note lists.
 */
public class NoteRestBean {

}
