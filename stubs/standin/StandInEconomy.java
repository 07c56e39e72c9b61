// Stand-in for an economy plugin that registers with Vault: balances per player UUID, kept in memory.
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

final class StandInEconomy implements Economy {

    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    double getBalance(UUID id) {
        return balances.getOrDefault(id, 0.0);
    }

    void setBalance(UUID id, double amount) {
        balances.put(id, amount);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player.getUniqueId()) >= amount;
    }

    @Override
    public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player.getUniqueId());
        if (amount < 0 || balance < amount) {
            return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
        }
        setBalance(player.getUniqueId(), balance - amount);
        return new EconomyResponse(amount, balance - amount, EconomyResponse.ResponseType.SUCCESS, null);
    }

    @Override
    public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player.getUniqueId()) + amount;
        setBalance(player.getUniqueId(), balance);
        return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.SUCCESS, null);
    }
}
