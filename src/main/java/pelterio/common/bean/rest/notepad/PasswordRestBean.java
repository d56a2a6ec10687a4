package pelterio.common.bean.rest.notepad;

/**
 * Transport bean for one password. It carries no field yet: NotepadRestBean only names it as the
 * type of its password lists.
 */
public class PasswordRestBean {

}
