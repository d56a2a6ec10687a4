/*
 * Carries a batch of notepad changes grouped by action and kind, plus a last update date. For
 * notes collections, notes and passwords it holds a list of deleted items as strings and lists of
 * created and updated items as their rest beans. The date is copied on every get and set, while
 * each list is handed out and taken in as the same reference. Every list starts empty, so a new
 * bean returns empty lists rather than null until a setter is given null.
 */
package pelterio.common.bean.rest.notepad;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotepadRestBean {

	/**
	 * Copied defensively in both of its accessors, unlike the lists.
	 */
	private Date lastUpdateDate;
	
	/**
	 * Deleted items are held only as strings, while created and updated items carry full beans.
	 */
	private List<String> deletedNotesCollections = new ArrayList<String>();
	private List<String> deletedNotes = new ArrayList<String>();
	private List<String> deletedPasswords = new ArrayList<String>();
	private List<NotesCollectionRestBean> createdNotesCollections = new ArrayList<NotesCollectionRestBean>();
	private List<NoteRestBean> createdNotes = new ArrayList<NoteRestBean>();
	private List<PasswordRestBean> createdPasswords = new ArrayList<PasswordRestBean>();
	private List<NotesCollectionRestBean> updatedNotesCollections = new ArrayList<NotesCollectionRestBean>();
	private List<NoteRestBean> updatedNotes = new ArrayList<NoteRestBean>();
	private List<PasswordRestBean> updatedPasswords = new ArrayList<PasswordRestBean>();

	public Date getLastUpdateDate() {
		// Returns a new Date on each call, so callers cannot change the stored value through the
		// result; null stays null.
		return (lastUpdateDate != null) ? new Date(lastUpdateDate.getTime()) : null; 
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		// Null is stored directly, since calling getTime on it would throw.
		if (lastUpdateDate == null) {
			this.lastUpdateDate = null;
		}
		else {
			this.lastUpdateDate = new Date(lastUpdateDate.getTime());
		}
	}

	/**
	 * Returns the live list, so adding to the result changes this bean's contents; the same holds
	 * for every list getter here.
	 */
	public List<String> getDeletedNotesCollections() {
		return deletedNotesCollections;
	}

	public void setDeletedNotesCollections(List<String> deletedNotesCollections) {
		// Keeps the caller's list itself, so later changes the caller makes to it show up here
		// too; passing null makes the getter return null.
		this.deletedNotesCollections = deletedNotesCollections;
	}

	public List<String> getDeletedNotes() {
		return deletedNotes;
	}

	public void setDeletedNotes(List<String> deletedNotes) {
		this.deletedNotes = deletedNotes;
	}

	public List<String> getDeletedPasswords() {
		return deletedPasswords;
	}

	public void setDeletedPasswords(List<String> deletedPasswords) {
		this.deletedPasswords = deletedPasswords;
	}

	public List<NotesCollectionRestBean> getCreatedNotesCollections() {
		return createdNotesCollections;
	}

	public void setCreatedNotesCollections(List<NotesCollectionRestBean> createdNotesCollections) {
		this.createdNotesCollections = createdNotesCollections;
	}

	public List<NoteRestBean> getCreatedNotes() {
		return createdNotes;
	}

	public void setCreatedNotes(List<NoteRestBean> createdNotes) {
		this.createdNotes = createdNotes;
	}

	public List<PasswordRestBean> getCreatedPasswords() {
		return createdPasswords;
	}

	public void setCreatedPasswords(List<PasswordRestBean> createdPasswords) {
		this.createdPasswords = createdPasswords;
	}

	public List<NotesCollectionRestBean> getUpdatedNotesCollections() {
		return updatedNotesCollections;
	}

	public void setUpdatedNotesCollections(List<NotesCollectionRestBean> updatedNotesCollections) {
		this.updatedNotesCollections = updatedNotesCollections;
	}

	public List<NoteRestBean> getUpdatedNotes() {
		return updatedNotes;
	}

	public void setUpdatedNotes(List<NoteRestBean> updatedNotes) {
		this.updatedNotes = updatedNotes;
	}

	public List<PasswordRestBean> getUpdatedPasswords() {
		return updatedPasswords;
	}

	public void setUpdatedPasswords(List<PasswordRestBean> updatedPasswords) {
		this.updatedPasswords = updatedPasswords;
	}
	
}
