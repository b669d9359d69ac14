/*
 * Callback through which asynchronous requests hand back a result object and a status code.
 */
package gr.brivetia.evia.utils;

public interface ManagerCompleteListener
{
    void onComplete(Object dataObject, int requestCode);

}
