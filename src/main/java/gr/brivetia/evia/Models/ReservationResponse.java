package gr.brivetia.evia.Models;

/**
 * The answer to a new reservation: the reservation with its id, which is also its tracker code.
 */
public class ReservationResponse {

    private Reservation reservation;

    public Reservation getReservation() {
        return reservation;
    }

    public static class Reservation {

        private String reservationId;

        public String getReservationId() {
            return reservationId;
        }
    }
}
