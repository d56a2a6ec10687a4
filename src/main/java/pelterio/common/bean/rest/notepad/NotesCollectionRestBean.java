package pelterio.common.bean.rest.notepad;

/**
 * Transport bean for one notes collection. It carries no field yet: NotepadRestBean only names it
 * as the type of its notes collection lists.
 */
public class NotesCollectionRestBean {

}
