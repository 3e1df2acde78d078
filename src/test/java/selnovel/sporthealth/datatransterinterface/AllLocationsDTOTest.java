/*
 * Robolectric tests of AllLocationsDTO.getLocations, which asks the web service for organisations
 * and returns one DTO per location. The network and organisation IDs set on the calling instance
 * act as filters. Also tests DataTransferInterface.decodeJsonResponse, which turns a JSON array of
 * field/value objects into rows.
 */
package selnovel.sporthealth.datatransterinterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllLocationsDTOTest {

    @Test
    public void getLocationsReturnsTheServiceOrganisations() {
        ArrayList<AllLocationsDTO> all = new AllLocationsDTO().getLocations();
        assertEquals(2, all.size());
        assertEquals("90", all.get(0).getOrganizationId());
        assertEquals("Lakeside Club", all.get(0).getOrganizationName());
        assertEquals("62701", all.get(0).getZip());
        assertEquals("06:00", all.get(0).getMondayStartTime());
        assertEquals("Hilltop Club", all.get(1).getOrganizationName());
        assertEquals("555-0200", all.get(1).getPhone());
    }

    @Test
    public void getLocationsSendsItsFilters() {
        AllLocationsDTO byClub = new AllLocationsDTO();
        byClub.setNetworkID("89");
        byClub.setOrganizationId("91");
        ArrayList<AllLocationsDTO> one = byClub.getLocations();
        assertEquals(1, one.size());
        assertEquals("Hilltop Club", one.get(0).getOrganizationName());

        AllLocationsDTO otherNetwork = new AllLocationsDTO();
        otherNetwork.setNetworkID("7");
        assertEquals(0, otherNetwork.getLocations().size());
    }

    @Test
    public void decodeJsonResponseTurnsFieldValuePairsIntoRows() {
        DataTransferInterface dti = new DataTransferInterface();
        // A numeric value such as 62701 comes back as the string "62701".
        String[][] rows = dti.decodeJsonResponse("[{\"field\":\"City\",\"value\":\"Springfield\"},{\"field\":\"Zip\",\"value\":62701}]");
        assertArrayEquals(new String[][]{{"City", "Springfield"}, {"Zip", "62701"}}, rows);

        // Anything but a JSON array, including a lone object or an empty string, gives null rather
        // than an empty array.
        assertNull(dti.decodeJsonResponse("{\"field\":\"City\"}"));
        assertNull(dti.decodeJsonResponse(""));
    }
}
