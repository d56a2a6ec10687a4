package com.pelterio.android.manager;

import android.content.Context;

import com.pelterio.android.R;

import pelterio.common.manager.date.GMDateManager;
import pelterio.common.manager.string.GMStringManager;

import java.util.Calendar;
import java.util.Date;

/**
 * Class that manages the dates in an Android context
 *
 */
public class GMAndroidDateManager extends GMDateManager
{
    /**
     * Extends the shared date manager with text assembled from string resources, so all wording
     * and separators come from the app's resources.
     */
    private final AbstractAndroidManager manager;

    /**
     * The default constructor of the date manager
     *
     * @param manager The abstract android manager
     */
    public GMAndroidDateManager(AbstractAndroidManager manager)
    {
        super();

        this.manager = manager;
    }

    /**
     * Returns an elaborate date with prefix in an Android context
     *
     * @param context The context
     * @param date    The date to format
     * @return a formatted date with prefix
     */
    public String displayElaborateDateWithPrefix(Context context, Date date)
    {
        // The result joins the date_on text, the weekday-day-month-year text, the date_at text,
        // the hour, date_separator and the minute. Any spacing between them must come from the
        // resources.
        return context.getString(R.string.date_on) + this.manager.getDateManager().format(date, "EEEE d MMMM yyyy") + context.getString(R.string.date_at) + this.format(date, "HH") + context.getString(R.string.date_separator) + this.format(date, "mm");
    }

    /**
     * Returns an elaborate date without prefix in an Android context
     *
     * @param context The context
     * @param date    The date to format
     * @return a formatted date without prefix
     */
    public String displayElaborateDateWithoutPrefix(Context context, Date date)
    {
        return this.manager.getDateManager().format(date, "EEEE d MMMM yyyy") + context.getString(R.string.date_at) + this.format(date, "HH") + context.getString(R.string.date_separator) + this.format(date, "mm");
    }

    /**
     * Returns an elaborate time with prefix in an Android context
     *
     * @param context The context
     * @param date    The date to format
     * @return a formatted time with prefix
     */
    public String displayElaborateTimeWithPrefix(Context context, Date date)
    {
        // The whole text is trimmed before its first letter is capitalised, so a leading space in
        // date_at does not hide that letter.
        return GMStringManager.getInstance().setFirstLetterAsCapital((context.getString(R.string.date_at) +
                this.format(date, "HH") + context.getString(R.string.date_separator) + this.format(date, "mm")).trim());
    }

    /**
     * Returns an elaborate time without prefix in an Android context
     *
     * @param context The context
     * @param date    The date to format
     * @return a formatted time without prefix
     */
    public String displayElaborateTimeWithoutPrefix(Context context, Date date)
    {
        // "HH" is the 24-hour, zero-padded hour: 09:05 gives "09", the separator, then "05".
        return this.format(date, "HH") + context.getString(R.string.date_separator) + this.format(date, "mm");
    }

    /**
     * Displays a duration without display the hours/minutes
     *
     * @param context           The context
     * @param timestampDebut    The timestamp representing the date of the beginning
     * @param timestampFinition The timestamp representing the date of the ending
     * @return the formatted duration
     */
    public String displayDurationWithoutTime(Context context, Date timestampDebut, Date timestampFinition)
    {
        // Passing true makes only years, months and days counted and shown.
        return this.displayDuration(context, timestampDebut, timestampFinition, true);
    }

    /**
     * Displays a duration with display the hours/minutes
     *
     * @param context           The context
     * @param timestampDebut    The timestamp representing the date of the beginning
     * @param timestampFinition The timestamp representing the date of the ending
     * @return the formatted duration
     */
    public String displayDurationWithTime(Context context, Date timestampDebut, Date timestampFinition)
    {
        return this.displayDuration(context, timestampDebut, timestampFinition, false);
    }

    /**
     * Displays a duration with display the hours/minutes
     *
     * @param context            The context
     * @param timestampOrigine   The timestamp representing the date of the beginning
     * @param timestampFinition  The timestamp representing the date of the ending
     * @param isWithoutTimeVisio If we want to display the time or not
     * @return the formatted duration
     */
    public String displayDuration(Context context, Date timestampOrigine, Date timestampFinition, Boolean isWithoutTimeVisio)
    {
        // Date avancée successivement par années, mois, jours, heures, minutes, secondes et millisecondes
        Date dateTimestampComparaison = timestampOrigine;

        // Breaks the interval into whole units from largest to smallest. Each stage continues from
        // where the previous one stopped, so smaller units count only the remainder. Stepping with
        // calendar fields instead of dividing milliseconds lets months and years follow their real
        // lengths. Example: 1 January 10:00 of one year to 3 March 12:30 of the next gives 1 year,
        // 2 months, 2 days, 2 hours, 30 minutes.
        final StringBuilder msgDisplayDuree = new StringBuilder();

        // Null bounds, equal bounds or a start after the end skip all counting and yield the
        // empty_duration text.
        if ((timestampOrigine != null) &&
                (timestampFinition != null) &&
                (timestampOrigine.getTime() < timestampFinition.getTime()))
        {
            // On cherche le nombre d'années entières comprise entre les deux dates
            Integer nbAnneesEntiere = 0;
            // Each loop runs whatever that field reads at both ends: 20 December to 10 December of
            // the next year is 11 months and 20 days, though both months are December.
            {
                Boolean isBoucle = true;
                while (isBoucle)
                {
                    // A step is kept only if it does not pass the end. The counts are therefore
                    // whole units, and dateTimestampComparaison never goes beyond
                    // timestampFinition.
                    final Date timeStampCalcul = this.manager.getDateManager().addToDate(dateTimestampComparaison, Calendar.YEAR, 1);
                    if (timeStampCalcul.getTime() <= timestampFinition.getTime())
                    {
                        nbAnneesEntiere++;
                        isBoucle = true;
                        dateTimestampComparaison = timeStampCalcul;
                    }
                    else
                    {
                        isBoucle = false;
                    }
                }
            }

            // On cherche le nombre de mois entiers comprise entre les deux dates
            Integer nbMoisEntiere = 0;
            {
                Boolean isBoucle = true;
                while (isBoucle)
                {
                    final Date timeStampCalcul = this.manager.getDateManager().addToDate(dateTimestampComparaison, Calendar.MONTH, 1);
                    if (timeStampCalcul.getTime() <= timestampFinition.getTime())
                    {
                        nbMoisEntiere++;
                        isBoucle = true;
                        dateTimestampComparaison = timeStampCalcul;
                    }
                    else
                    {
                        isBoucle = false;
                    }
                }
            }

            // On cherche le nombre de jours entiers comprise entre les deux dates
            Integer nbJoursEntiere = 0;
            {
                Boolean isBoucle = true;
                while (isBoucle)
                {
                    final Date timeStampCalcul = this.manager.getDateManager().addToDate(dateTimestampComparaison, Calendar.DAY_OF_MONTH, 1);
                    if (timeStampCalcul.getTime() <= timestampFinition.getTime())
                    {
                        nbJoursEntiere++;
                        isBoucle = true;
                        dateTimestampComparaison = timeStampCalcul;
                    }
                    else
                    {
                        isBoucle = false;
                    }
                }
            }

            Integer nbHeuresEntiere = 0;
            Integer nbMinutesEntiere = 0;
            Integer nbSecondesEntiere = 0;
            Integer nbMillisecondesEntiere = 0;
            // With isWithoutTimeVisio the remainder below one day is dropped, not rounded: 2 days
            // and 23 hours shows as 2 days.
            if (!isWithoutTimeVisio)
            {
                // On cherche le nombre d'heures entières comprise entre les deux dates
                {
                    Boolean isBoucle = true;
                    while (isBoucle)
                    {
                        final Date timeStampCalcul = this.manager.getDateManager().addToDate(dateTimestampComparaison, Calendar.HOUR_OF_DAY, 1);
                        if (timeStampCalcul.getTime() <= timestampFinition.getTime())
                        {
                            nbHeuresEntiere++;
                            isBoucle = true;
                            dateTimestampComparaison = timeStampCalcul;
                        }
                        else
                        {
                            isBoucle = false;
                        }
                    }
                }

                // On cherche le nombre de minutes entières comprise entre les deux dates
                {
                    Boolean isBoucle = true;
                    while (isBoucle)
                    {
                        final Date timeStampCalcul = this.manager.getDateManager().addToDate(dateTimestampComparaison, Calendar.MINUTE, 1);
                        if (timeStampCalcul.getTime() <= timestampFinition.getTime())
                        {
                            nbMinutesEntiere++;
                            isBoucle = true;
                            dateTimestampComparaison = timeStampCalcul;
                        }
                        else
                        {
                            isBoucle = false;
                        }
                    }
                }

                // On cherche le nombre de secondes entières comprise entre les deux dates
                {
                    Boolean isBoucle = true;
                    while (isBoucle)
                    {
                        final Date timeStampCalcul = this.manager.getDateManager().addToDate(dateTimestampComparaison, Calendar.SECOND, 1);
                        if (timeStampCalcul.getTime() <= timestampFinition.getTime())
                        {
                            nbSecondesEntiere++;
                            isBoucle = true;
                            dateTimestampComparaison = timeStampCalcul;
                        }
                        else
                        {
                            isBoucle = false;
                        }
                    }
                }

                // On cherche le nombre de millisecondes entières comprise entre les deux dates
                {
                    Boolean isBoucle = true;
                    while (isBoucle)
                    {
                        final Date timeStampCalcul = this.manager.getDateManager().addToDate(dateTimestampComparaison, Calendar.MILLISECOND, 1);
                        if (timeStampCalcul.getTime() <= timestampFinition.getTime())
                        {
                            nbMillisecondesEntiere++;
                            isBoucle = true;
                            dateTimestampComparaison = timeStampCalcul;
                        }
                        else
                        {
                            isBoucle = false;
                        }
                    }
                }
            }

            Boolean afficherVirgule = false;
            // Zero units are omitted, ", " goes before every part except the first, and the
            // singular resource is used only for exactly 1.
            if (!nbAnneesEntiere.equals(0))
            {
                afficherVirgule = true;
                msgDisplayDuree.append(nbAnneesEntiere);

                if (nbAnneesEntiere > 1)
                {
                    msgDisplayDuree.append(context.getString(R.string.years));
                }
                else
                {
                    msgDisplayDuree.append(context.getString(R.string.year));
                }
            }
            if (!nbMoisEntiere.equals(0))
            {
                if (afficherVirgule)
                {
                    msgDisplayDuree.append(", ");
                }
                else
                {
                    afficherVirgule = true;
                }

                msgDisplayDuree.append(nbMoisEntiere);

                if (nbMoisEntiere > 1)
                {
                    msgDisplayDuree.append(context.getString(R.string.months));
                }
                else
                {
                    msgDisplayDuree.append(context.getString(R.string.month));
                }
            }
            if (!nbJoursEntiere.equals(0))
            {
                if (afficherVirgule)
                {
                    msgDisplayDuree.append(", ");
                }
                else
                {
                    afficherVirgule = true;
                }

                msgDisplayDuree.append(nbJoursEntiere);

                if (nbJoursEntiere > 1)
                {
                    msgDisplayDuree.append(context.getString(R.string.days));
                }
                else
                {
                    msgDisplayDuree.append(context.getString(R.string.day));
                }
            }
            if (!isWithoutTimeVisio)
            {
                if (!nbHeuresEntiere.equals(0))
                {
                    if (afficherVirgule)
                    {
                        msgDisplayDuree.append(", ");
                    }
                    else
                    {
                        afficherVirgule = true;
                    }

                    msgDisplayDuree.append(nbHeuresEntiere);

                    if (nbHeuresEntiere > 1)
                    {
                        msgDisplayDuree.append(context.getString(R.string.hours));
                    }
                    else
                    {
                        msgDisplayDuree.append(context.getString(R.string.hour));
                    }
                }
                if (!nbMinutesEntiere.equals(0))
                {
                    if (afficherVirgule)
                    {
                        msgDisplayDuree.append(", ");
                    }
                    else
                    {
                        afficherVirgule = true;
                    }

                    msgDisplayDuree.append(nbMinutesEntiere);

                    if (nbMinutesEntiere > 1)
                    {
                        msgDisplayDuree.append(context.getString(R.string.minutes));
                    }
                    else
                    {
                        msgDisplayDuree.append(context.getString(R.string.minute));
                    }
                }
                if (!nbSecondesEntiere.equals(0))
                {
                    if (afficherVirgule)
                    {
                        msgDisplayDuree.append(", ");
                    }
                    else
                    {
                        afficherVirgule = true;
                    }

                    msgDisplayDuree.append(nbSecondesEntiere);

                    if (nbSecondesEntiere > 1)
                    {
                        msgDisplayDuree.append(context.getString(R.string.seconds));
                    }
                    else
                    {
                        msgDisplayDuree.append(context.getString(R.string.second));
                    }
                }
                if (!nbMillisecondesEntiere.equals(0))
                {
                    // Milliseconds are always the last part, so the flag is not needed after this.
                    if (afficherVirgule)
                    {
                        msgDisplayDuree.append(", ");
                    }

                    msgDisplayDuree.append(nbMillisecondesEntiere);

                    if (nbMillisecondesEntiere > 1)
                    {
                        msgDisplayDuree.append(context.getString(R.string.millis));
                    }
                    else
                    {
                        msgDisplayDuree.append(context.getString(R.string.milli));
                    }
                }
            }
        }

        // This is also reached when the bounds are valid but every count is zero, e.g. less than a
        // day apart with isWithoutTimeVisio.
        if (msgDisplayDuree.toString().isEmpty())
        {
            msgDisplayDuree.append(context.getString(R.string.empty_duration));
        }

        // On retourne le résultat
        return msgDisplayDuree.toString();
    }
}
